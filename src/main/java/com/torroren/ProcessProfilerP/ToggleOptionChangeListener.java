/*
 * Blocks turning on a check-box option in the limited version: the box is unchecked, a feature
 * notice is shown, and the change is rejected. Turning it off, or any change in the full version,
 * is accepted.
 */
package com.torroren.ProcessProfilerP;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class ToggleOptionChangeListener implements
		Preference.OnPreferenceChangeListener {
	final PrefefencesActivity activity;
	final CheckBoxPreference checkBox;

	ToggleOptionChangeListener(PrefefencesActivity activityContext, CheckBoxPreference cbox) {
		activity = activityContext;
		checkBox = cbox;
	}

	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ret = true;
		Boolean newBool = (Boolean) newValue;
		if(newBool && BigBrotherActivity.isLimitedVersion == true) {
			this.checkBox.setChecked(false);
			this.activity.showFeatureNotice();
			ret = false;
		}

		return ret;
	}
}
