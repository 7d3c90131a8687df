/*
 * Dialog listener that records a flag for a TaskProcessMgrActivity by writing the value 1 under a
 * key chosen by the caller.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * Stores 1 under the preference key given at construction when any button is clicked. The button
 * index is ignored.
 */
final class SwipeConfirmDontAskListener implements DialogInterface.OnClickListener {
	final TaskProcessMgrActivity activity;
	final String prefName;

	SwipeConfirmDontAskListener(TaskProcessMgrActivity activity,
			String prefName) {
		this.activity = activity;
		this.prefName = prefName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i) {
		DeviceUtils utils = new DeviceUtils();
		// Written through DeviceUtils with the activity as context; callers pick the key, so one
		// class serves any such flag.
		DeviceUtils.putIntPreference(prefName, 1, activity);
	}
}
