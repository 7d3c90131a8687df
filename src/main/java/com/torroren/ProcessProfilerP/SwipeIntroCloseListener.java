/*
 * Dialog listener for a TaskProcessMgrActivity whose onClick does nothing, so a press only closes
 * the dialog.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Dialog button listener with an empty handler; the stored activity is never read.
 */
final class SwipeIntroCloseListener implements DialogInterface.OnClickListener {
    final TaskProcessMgrActivity activity;

    SwipeIntroCloseListener(TaskProcessMgrActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
