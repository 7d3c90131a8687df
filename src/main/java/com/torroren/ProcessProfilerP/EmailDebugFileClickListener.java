/*
 * Handles a click on a preference by asking, in a non-cancelable yes/no dialog, whether to email
 * the debug file. The yes button hands over to SendDebugEmailDialogListener, which reaches the
 * activity through this listener.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

final class EmailDebugFileClickListener implements
		Preference.OnPreferenceClickListener {
	final PrefefencesActivity activity;
	EmailDebugFileClickListener(PrefefencesActivity parent) {
		activity = parent;
	}
	public final boolean onPreferenceClick(Preference preference) {
		
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this.activity);
		String msg = activity.getString(R.string.oktoEmailFileToDeveloper);
		builder2.setMessage(msg);
		builder2.setCancelable(false);

		builder2.setNegativeButton(android.R.string.no, null);
		
		DialogInterface.OnClickListener dialogClickListener = new SendDebugEmailDialogListener(this);
		

		builder2.setPositiveButton(android.R.string.yes, dialogClickListener);

		AlertDialog noticeDialog = builder2.create();
		noticeDialog.show();
		
		// True whichever button is pressed later, because only the dialog is shown here.
		return true;
		
	}
}
