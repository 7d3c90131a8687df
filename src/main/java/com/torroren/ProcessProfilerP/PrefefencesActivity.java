/*
 * Loads the settings screen from the preferences XML and attaches a listener to each entry that
 * needs more than a stored value. Change listeners on the capture interval, snapshot count,
 * snapshot toggle and media-kill checkbox decide whether a new value is kept. Click listeners on
 * action entries run tasks such as clearing caches, deleting data or emailing a debug file. The
 * three dialog helpers report back on this screen, and none of their dialogs can be cancelled, so
 * a button must be pressed.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * The user settings, kept in the default shared preferences where BigBrotherActivity reads them
 * when this screen closes.
 */
public class PrefefencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run first: before the XML is loaded, findPreference returns null and every
		// setter call below would throw.
		addPreferencesFromResource(R.xml.preferences);

		// Keys must match the XML and the entries must be of the cast type, or onCreate throws.
		ListPreference captureInterval = (ListPreference) findPreference("spinCaptureInterval");
		captureInterval.setOnPreferenceChangeListener(new RecordingLimitChangeListener(this, captureInterval));
		ListPreference snapshotCount = (ListPreference) findPreference("spinMaxSnapshotCount");
		snapshotCount.setOnPreferenceChangeListener(new SnapshotLimitChangeListener(this, snapshotCount));
		CheckBoxPreference useSnapshot = (CheckBoxPreference) findPreference("checkUseSnapShot");
		useSnapshot.setOnPreferenceChangeListener(new ToggleOptionChangeListener(this, useSnapshot));
		CheckBoxPreference autoKillMedia = (CheckBoxPreference) findPreference("chkAutoKillMediaProcess");
		autoKillMedia.setOnPreferenceChangeListener(new MediaScannerCheckListener(this, autoKillMedia));

		Preference updateStatistics = findPreference("updateStatistics");
		updateStatistics.setOnPreferenceClickListener(new UpdateStatisticsClickListener(this, updateStatistics));
		findPreference("releaseNotes").setOnPreferenceClickListener(new ReleaseNotesClickListener(this));
		findPreference("clearDeviceCache").setOnPreferenceClickListener(new ClearDeviceCacheClickListener(this));
		findPreference("deleteAllData").setOnPreferenceClickListener(new DeleteAllDataClickListener(this));
		findPreference("deleteThumbnails").setOnPreferenceClickListener(new DeleteThumbnailsClickListener(this));
		findPreference("disableMediaScanner").setOnPreferenceClickListener(new DisableMediaScannerClickListener(this));
		findPreference("enableMediaScanner").setOnPreferenceClickListener(new EnableMediaScannerClickListener(this));
		findPreference("emailDebugFile").setOnPreferenceClickListener(new EmailDebugFileClickListener(this));
		findPreference("mediaScannerInfo").setOnPreferenceClickListener(
				new PrefsInfoClickListener(this, 1, getString(R.string.pref_media_scanner_info)));
	}

	/** Tells of a limit of the limited version and offers the full version. */
	void showConfirmDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		// No goes to PreferencesDialogCancelListener and Yes goes to OnActionConf.
		dialog.setNegativeButton(android.R.string.no, new PreferencesDialogCancelListener(this));
		dialog.setPositiveButton(android.R.string.yes, new OnActionConf(this));
		dialog.create().show();
	}

	void showMessage(String message) {
		// Only this helper catches failures, so an error while showing the message is logged
		// instead of crashing the screen.
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.setPositiveButton(getString(R.string.OK), new PreferencesDialogDismissListener(this));
			dialog.show();
		} catch (Exception e) {
			DeviceUtils.logException("showdialog", e);
		}
	}

	/** Tells that a feature is in the full version only and offers it. */
	void showFeatureNotice() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getText(R.string.featureNotice));
		dialog.setCancelable(false);
		// No uses PrefsCancelListener here, unlike showConfirmDialog; the Yes path is the same.
		dialog.setNegativeButton(android.R.string.no, new PrefsCancelListener(this));
		dialog.setPositiveButton(android.R.string.yes, new OnActionConf(this));
		dialog.create().show();
	}
}
