/*
 * Stores 1 under the package name itself as an int preference when pressed. Each package therefore
 * gets its own flag, written through a fresh DeviceUtils with the activity as context.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ShowProcessDialogListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    final String packageName;

    ShowProcessDialogListener(BigBrotherActivity bigBrotherActivity, String packageName) {
        activity = bigBrotherActivity;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceUtils dUtils = new DeviceUtils();
        dUtils.putIntPreference(this.packageName, 1, this.activity);
    }

}
