/*
 * Finishes the lookup activity when the user answers No to the offer to add a missing process
 * description.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class FinishOnNoListener implements android.content.DialogInterface.OnClickListener {

    final ProcessLookupTask task;

    FinishOnNoListener(ProcessLookupTask task) {
	this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	task.activity.finish();

    }

}
