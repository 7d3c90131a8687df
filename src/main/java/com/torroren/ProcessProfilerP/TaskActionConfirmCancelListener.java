/*
 * Cancel-style listener for a TaskProcessMgrActivity dialog; onClick is empty, so pressing the
 * button dismisses the dialog and nothing else happens here.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Dialog button listener with an empty handler; the stored activity reference is never read.
 */
final class TaskActionConfirmCancelListener implements DialogInterface.OnClickListener {
    final TaskProcessMgrActivity activity;

    TaskActionConfirmCancelListener(TaskProcessMgrActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
