/*
 * Handles a click on the delete-all-data preference. While CPULoggerService reports ready, it
 * shows a message and nothing else. Otherwise it shows a yes/no dialog whose yes button runs
 * ConfirmDeleteAllDataListener.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

final class DeleteAllDataClickListener implements
		Preference.OnPreferenceClickListener {

	final PrefefencesActivity activity;

	DeleteAllDataClickListener(PrefefencesActivity parent) {
		activity = parent;
	}

	public final boolean onPreferenceClick(Preference preference) {
		// have to make sure the logging process is not ongoing
		// otherwise this would destroy the logs
		boolean ret = false;
		if (CPULoggerService.isReady()) {
			this.activity.showMessage(this.activity.getString(R.string.txtStatusRecordingalreadyinprogressLong));
		} else {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(
					this.activity);
			String msg = this.activity
					.getString(R.string.deleteAllDataConfirm);
			builder2.setMessage(msg);
			// Not cancelable, so the dialog closes only through its two buttons; the no button has
			// no listener and just closes it.
			builder2.setCancelable(false);

			builder2.setNegativeButton(android.R.string.no,
					null);
			
			DialogInterface.OnClickListener dialogClickListener = new ConfirmDeleteAllDataListener(this);
			

			builder2.setPositiveButton(android.R.string.yes, dialogClickListener);

			AlertDialog noticeDialog = builder2.create();
			noticeDialog.show();
			ret = true;
		}
		// False when the recording message was shown in place of the dialog, true when the dialog
		// was shown.
		return ret;
	}
}
