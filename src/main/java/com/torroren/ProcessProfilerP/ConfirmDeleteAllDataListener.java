/*
 * Handles the yes button of the delete-all-data confirmation by rebuilding the database through
 * DeviceUtils, reaching the activity through the DeleteAllDataClickListener that created it.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ConfirmDeleteAllDataListener implements
		DialogInterface.OnClickListener {
	final DeleteAllDataClickListener owner;

	ConfirmDeleteAllDataListener(DeleteAllDataClickListener parent) {
		this.owner = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		DeviceUtils.rebuildDatabase(this.owner.activity);
	}
}
