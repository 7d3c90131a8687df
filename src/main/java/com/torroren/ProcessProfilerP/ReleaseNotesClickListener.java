/*
 * Preference click handler that stores the current version code under release_notes and then opens
 * InfoWebDialog with argument 2, reporting the click as handled.
 */
package com.torroren.ProcessProfilerP;

import android.preference.Preference;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ReleaseNotesClickListener implements Preference.OnPreferenceClickListener {

    final PrefefencesActivity activity;

    ReleaseNotesClickListener(PrefefencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        new DeviceUtils();
        DeviceUtils.putIntPreference("release_notes", DeviceUtils.getVersionCode(activity),
                activity);

        new InfoWebDialog(activity, 2).show();
        return true;
    }
}
