/*
 * Handles a dialog button by starting a SaveProcessesTask with the activity, its context and list
 * view, and the view given at construction.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.view.View;

final class StartProcessTaskClickListener implements
		DialogInterface.OnClickListener {
	final ProcessListActivity activity;
	final View view;

	StartProcessTaskClickListener(ProcessListActivity parent, View listView) {
		activity = parent;
        view = listView;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SaveProcessesTask saveTask = new SaveProcessesTask(activity, activity.activityContext, activity.listView, view);
		try {
			// A new task is built on each click; any exception from execute is caught and dropped,
			// so the user gets no message.
			saveTask.execute(new Integer[0]);
		} catch(Exception e) {
			
		}
	}
}
