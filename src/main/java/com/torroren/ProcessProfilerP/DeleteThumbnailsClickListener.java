/*
 * Handles a click on a preference by deleting the files in the .thumbnails folder under
 * BigBrotherActivity.dcimPath, then reporting success or failure to the user.
 */
package com.torroren.ProcessProfilerP;

import android.preference.Preference;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class DeleteThumbnailsClickListener implements
		android.preference.Preference.OnPreferenceClickListener {
	final PrefefencesActivity activity;

	DeleteThumbnailsClickListener (PrefefencesActivity parent) {
		activity = parent;
	}

	public final boolean onPreferenceClick(Preference preference) {
        boolean ret = false;
        try {
			DeviceUtils.deleteFilesInDirectory(BigBrotherActivity.dcimPath + "/.thumbnails");

			ret = true;
			String msg = activity.getString(R.string.Finisheddeletingthumbnails);
			activity.showMessage(msg);
		} catch (Exception e) {
			String msg = activity.getString(R.string.Errordeletingthumbnails);
			activity.showMessage(msg);
			ret = false;
		}
		return ret;
	}
}
