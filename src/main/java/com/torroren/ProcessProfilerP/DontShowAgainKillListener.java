package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * Stores 1 under "btnDontShowAgainKillonMain" so the matching prompt can be skipped later.
 */
final class DontShowAgainKillListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    DontShowAgainKillListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceUtils dUtils = new DeviceUtils();
        dUtils.putIntPreference("btnDontShowAgainKillonMain", 1, this.activity);
    }
}
