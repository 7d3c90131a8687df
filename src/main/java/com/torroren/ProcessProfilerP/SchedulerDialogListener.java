package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Dialog button listener on the task scheduler that takes no action.
 */
final class SchedulerDialogListener implements DialogInterface.OnClickListener {

    /**
     * Held for the scheduler screen; onClick ignores it and the button only closes the dialog.
     */
    final SchedulerActivity activity;

    SchedulerDialogListener(SchedulerActivity scheduleractivity) {
        activity = scheduleractivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
    }
}
