/*
 * Checks a new capture interval from a list preference. The limited version rejects values above
 * 4: it resets the list to the default interval and shows a notice. A value above 25 that is
 * accepted brings a warning about long recording.
 */
package com.torroren.ProcessProfilerP;

import android.preference.ListPreference;
import android.preference.Preference;

final class RecordingLimitChangeListener implements
		Preference.OnPreferenceChangeListener {
	final PrefefencesActivity activity;
	final ListPreference preference;

	RecordingLimitChangeListener(PrefefencesActivity parent, ListPreference listPreference) {
		activity = parent;
		preference = listPreference;
	}

	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ret = true;
		String newInterval = (String) newValue;
		// newValue must be a numeric string; any other text throws NumberFormatException out of
		// this handler.
		int captureInt = Integer.valueOf(newInterval).intValue();
		if(captureInt > 4 && BigBrotherActivity.isLimitedVersion) {
			ret = false;
			String msg = this.activity.getString(R.string.recordinglimit);
			this.preference.setValue(Integer.valueOf(BigBrotherActivity.defaultCaptureInterval).toString());
			activity.showConfirmDialog(msg);
		} else if(captureInt > 25) {
			String msg = activity.getString(R.string.warningLongRecordingTime);
			activity.showMessage(msg);
		}
		return ret;
	}
}
