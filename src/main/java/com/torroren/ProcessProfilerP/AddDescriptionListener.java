/*
 * Handles the Yes button of the missing-description prompt by asking the task's activity to show
 * the add-comment dialog for the same query.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class AddDescriptionListener implements
	android.content.DialogInterface.OnClickListener {
    final ProcessLookupTask task;

    AddDescriptionListener(ProcessLookupTask task) {
	this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	task.activity.showAddCommentDialog(task.request, false);

    }
}
