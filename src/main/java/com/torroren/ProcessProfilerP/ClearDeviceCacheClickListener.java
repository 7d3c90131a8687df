/*
 * Handles a click on a preference by clearing the app's cache through DeviceUtils, then showing a
 * confirmation message through the owning preferences activity.
 */
package com.torroren.ProcessProfilerP;

import android.preference.Preference;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ClearDeviceCacheClickListener implements
		Preference.OnPreferenceClickListener {
	final PrefefencesActivity activity;

	ClearDeviceCacheClickListener (PrefefencesActivity parent) {
		activity = parent;
	}

	public final boolean onPreferenceClick(Preference preference) {
		DeviceUtils.clearAppCache(this.activity);
		String msg= activity.getString(R.string.DeviceCacheCleared);
		activity.showMessage(msg);
		// Returning true tells the preference framework the click was handled.
		return true;

	}
}
