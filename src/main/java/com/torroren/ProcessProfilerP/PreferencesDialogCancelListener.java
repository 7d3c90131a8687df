/*
 * Dialog button handler that keeps a reference to the preferences activity and does nothing on
 * click beyond the dialog closing.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class PreferencesDialogCancelListener implements
		DialogInterface.OnClickListener {

	final PrefefencesActivity activity;

	PreferencesDialogCancelListener(PrefefencesActivity parent) {
		activity = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
