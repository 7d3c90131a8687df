/*
 * Finishes the lookup activity when Close is pressed on the server-error dialog, reaching the
 * activity through the task.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class FinishOnCloseListener implements
	android.content.DialogInterface.OnClickListener {

    final ProcessLookupTask task;

    FinishOnCloseListener(ProcessLookupTask task) {
	this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	task.activity.finish();
    }

}
