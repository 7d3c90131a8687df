/*
 * Records a "don't show again" choice for the storage notice when its button is pressed. The value
 * is written through a fresh DeviceUtils instance with the activity as context. The listener only
 * stores the flag and does nothing else.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * Stores 1 under "btnDontShowAgainStorage", which onCreate reads to skip the storage notice.
 */
final class DontShowAgainKillListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    DontShowAgainKillListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceUtils dUtils = new DeviceUtils();
        dUtils.putIntPreference("btnDontShowAgainStorage", 1, this.activity);
    }
}
