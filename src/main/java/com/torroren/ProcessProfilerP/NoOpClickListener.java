/*
 * Does nothing on click; it serves as the Close button of the rating-update error dialog, which
 * the alert dialog closes itself.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final ProcessUpdateTask task;

    NoOpClickListener(ProcessUpdateTask processUpdateTask) {
	this.task = processUpdateTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	return;
    }
}
