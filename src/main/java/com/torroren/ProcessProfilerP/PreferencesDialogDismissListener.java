/*
 * Dialog button handler holding the preferences activity; its click does nothing, so the button
 * only dismisses the dialog.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class PreferencesDialogDismissListener implements DialogInterface.OnClickListener {
	PreferencesDialogDismissListener(PrefefencesActivity parent) {
		activity = parent;
	}
	public final void onClick(DialogInterface dialog, int which) {
		
	}
	final PrefefencesActivity activity;
}
