/*
 * Checks a new snapshot count from a list preference. In the limited version, values above 10 are
 * rejected: the list is reset to the default snapshot count and a confirm dialog explains the
 * limit.
 */
package com.torroren.ProcessProfilerP;

import android.preference.ListPreference;
import android.preference.Preference;

final class SnapshotLimitChangeListener implements
		Preference.OnPreferenceChangeListener {
	final PrefefencesActivity activity;
	final ListPreference preference;

	SnapshotLimitChangeListener(PrefefencesActivity parent, ListPreference listPreference) {
		activity = parent;
		preference = listPreference;
	}

	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		boolean ret = true;
		String newInterval = (String) newValue;
		int captureInt = Integer.valueOf(newInterval).intValue();
		
		if(captureInt > 10 && BigBrotherActivity.isLimitedVersion == true) {
			// False stops the framework from storing newValue, and the setValue call below puts
			// the default in its place.
			ret = false;
			
			String msg = this.activity.getString(R.string.snapshotlimit);
			this.preference.setValue(Integer.valueOf(BigBrotherActivity.defaultSnapshotCount).toString());
			activity.showConfirmDialog(msg);		
		}
		return ret;
	}
}
