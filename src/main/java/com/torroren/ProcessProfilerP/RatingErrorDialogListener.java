/*
 * Handles the close button of the error dialog shown by RatingUpdateTask; it keeps the task and
 * does nothing on click.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class RatingErrorDialogListener implements DialogInterface.OnClickListener {
	final RatingUpdateTask task;

	RatingErrorDialogListener (RatingUpdateTask outerThis) {
		task = outerThis;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// nothing here
	}
}
