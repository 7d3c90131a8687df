/*
 * Stores 1 under the int preference "btnDontShowAgain" when pressed, through a fresh DeviceUtils
 * with the activity as context. The key is separate from the storage notice's
 * "btnDontShowAgainStorage" key.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class DontShowAgainListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    DontShowAgainListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceUtils dUtils = new DeviceUtils();
        dUtils.putIntPreference("btnDontShowAgain", 1, this.activity);
    }
}
