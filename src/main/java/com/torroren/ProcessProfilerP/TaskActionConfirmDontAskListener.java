/*
 * Listener that marks a flag for a TaskProcessMgrActivity by saving 1, through DeviceUtils, under
 * the key given at construction.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * Stores 1 under the preference key passed in when any dialog button is clicked. Which button was
 * pressed makes no difference.
 */
final class TaskActionConfirmDontAskListener implements DialogInterface.OnClickListener {
    final TaskProcessMgrActivity activity;
    final String prefName;

    TaskActionConfirmDontAskListener(TaskProcessMgrActivity activity, String prefName) {
        this.activity = activity;
        this.prefName = prefName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        DeviceUtils utils = new DeviceUtils();
        // The activity serves as the context for the write; the value is always 1 and is never
        // cleared here.
        DeviceUtils.putIntPreference(this.prefName, 1, activity);
    }
}
