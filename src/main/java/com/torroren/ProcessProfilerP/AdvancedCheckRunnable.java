/*
 * Shows or hides the advanced columns to match the advanced checkbox, then asks the handler to
 * rebuild the list.
 */
package com.torroren.ProcessProfilerP;

import android.widget.CheckBox;

final class AdvancedCheckRunnable implements Runnable {

    AdvancedCheckRunnable(TaskProcessMgrActivity taskprocessmgractivity) {
        super();
        activity = taskprocessmgractivity;
    }

    @Override
    public final void run() {
        activity.advancedCheckBox = (CheckBox)activity.findViewById(R.id.chkAdvanced);
        if (activity.advancedCheckBox != null) {
            if (activity.advancedCheckBox.isChecked())
                activity.showAdvancedColumns();
            else
                activity.hideAdvancedColumns();
        }
        // Message 1 is sent even when the checkbox is missing, so the refresh cycle in
        // ProcessListHandler still runs.
        activity.handler.sendEmptyMessage(1);
    }

    final TaskProcessMgrActivity activity;
}
