/*
 * Dialog button handler that stores the process list activity and takes no action when clicked,
 * leaving the dialog simply to close.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ProcessListDismissListener implements
		DialogInterface.OnClickListener {
	ProcessListDismissListener(ProcessListActivity processListActivity) {
		activity = processListActivity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		
	}
	final ProcessListActivity activity;
}
