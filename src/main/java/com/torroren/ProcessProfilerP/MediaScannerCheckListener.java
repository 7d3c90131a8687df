/*
 * Blocks turning a media scanner checkbox on in the limited version. Unchecking is always
 * accepted, and so is any change in the full version.
 */
package com.torroren.ProcessProfilerP;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class MediaScannerCheckListener implements Preference.OnPreferenceChangeListener {

    final PrefefencesActivity activity;

    final CheckBoxPreference checkBox;

    MediaScannerCheckListener(PrefefencesActivity activity, CheckBoxPreference checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public final boolean onPreferenceChange(Preference p, Object o) {
        boolean b = ((Boolean) o).booleanValue();

        if (b && BigBrotherActivity.isLimitedVersion) {
            checkBox.setChecked(false);
            activity.showFeatureNotice();
            // Returning false rejects the change, so the preference keeps its old value to match
            // the box that was just unchecked.
            return false;
        }

        return true;
    }
}
