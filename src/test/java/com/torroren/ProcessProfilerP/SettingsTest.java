/*
 * Exercises the settings screen that the main screen starts from its options menu, with request
 * code 2. openSettings launches the main screen, captures the intent it started and builds
 * PrefefencesActivity from it. tap and choose work the preference rows the way a user would.
 * closeSettings finishes the screen and hands the main screen a canceled result, and the checks
 * that follow look for the changes there. The tests check stored preferences, the main screen's
 * static fields and views, scheduled alarms, dialogs, toasts, files and started intents.
 */
package com.torroren.ProcessProfilerP;

import static com.torroren.ProcessProfilerP.MainScreenTest.click;
import static com.torroren.ProcessProfilerP.MainScreenTest.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** The settings screen, opened from the main screen's options menu as the user opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

	/**
	 * The main screen's controller and instance: set by openSettings, then restarted and resumed
	 * by closeSettings.
	 */
	private ActivityController<BigBrotherActivity> mainController;
	private BigBrotherActivity main;
	/**
	 * The start request captured by openSettings; closeSettings answers it with the same intent.
	 */
	private ShadowActivity.IntentForResult request;
	private PrefefencesActivity settings;

	@Before
	public void setUp() {
		Host.fresh();
		// release notes seen and swipe tip closed, so the main screen opens without them
		Host.prefs().edit().putInt("release_notes", 1).putInt("btnSwipeIntroMain", 1).commit();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so clicks and dialogs have taken effect
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app, picks Settings in the options menu and builds the screen it asks for. */
	private void openSettings() {
		mainController = Host.launch();
		main = mainController.get();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// Pauses and stops the main screen while the settings screen covers it; closeSettings
		// undoes this with restart and resume.
		mainController.pause().stop();
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PrefefencesActivity.class.getName(), request.intent.getComponent().getClassName());
		// The result delivered in closeSettings goes back against this request.
		assertEquals(2, request.requestCode);
		// Built from the very intent the main screen started, so any extras it set reach the
		// settings screen.
		settings = Robolectric.buildActivity(PrefefencesActivity.class, request.intent).setup().visible().get();
		idle();
	}

	/** Leaves the settings screen with Back: the main screen gets its result. */
	private void closeSettings() {
		settings.finish();
		mainController.restart();
		// Back returns RESULT_CANCELED with no data, so what the main screen shows afterwards can
		// only come from stored preferences and statics.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		mainController.resume();
		Host.run(500);
	}

	/** Taps the settings row of this key. */
	private void tap(String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Identity comparison: the adapter item must be the same Preference object the key
			// finds. A key with no row falls through to fail.
			if (adapter.getItem(i) == settings.findPreference(key)) {
				// Passes a null view; the position and the id come from the adapter.
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row for " + key);
	}

	/** Taps a list setting and picks the entry of this value in its dialog. */
	private void choose(String key, String value) {
		tap(key);
		// findIndexOfValue gives -1 for a value that is not among the list's entry values, and the
		// assertion then fails naming the value.
		int index = ((ListPreference) settings.findPreference(key)).findIndexOfValue(value);
		assertTrue(value, index >= 0);
		// The dialog lists its entries in the same order as the values, so the value's index is
		// the entry to click.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private static String message(AlertDialog dialog) {
		// Reads the dialog text through the platform message view id.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void changedSettingsReachTheMainScreenAndTheService() {
		openSettings();
		choose("spinCaptureInterval", "5");
		choose("spinTime", "60");
		choose("spinTempFormat", "Celsius");
		tap("checkUseSnapShot");
		// Checked before closing: the choice is stored at once, not when the screen is left.
		assertEquals("5", Host.prefs().getString("spinCaptureInterval", null));
		closeSettings();

		assertEquals(5, BigBrotherActivity.captureIntervalMin);
		// 300 is the chosen 5 times 60, so the progress bar counts the interval in seconds.
		assertEquals(300, main.progressBar.getMax());
		assertEquals(BigBrotherActivity.snapshotOnValue, BigBrotherActivity.snapshotMode);
		// After switching the format, the temperature reads with a C suffix.
		assertEquals("31C", ((TextView) main.findViewById(R.id.statusTemperatureValue)).getText().toString());
		// message 33: the service sets its alarms again, now every 60 s
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Exactly one alarm: rescheduling replaced the earlier alarm rather than adding a second
		// one.
		assertEquals(1, alarms.size());
		// 60000 ms is the "60" chosen for spinTime.
		assertEquals(60000, alarms.get(0).getIntervalMs());
	}

	@Test
	public void exceededLimitsShowTheirMessages() {
		openSettings();
		choose("spinCaptureInterval", "30");
		// 30 is accepted with a warning only: the dialog shows and the value is stored.
		assertEquals(settings.getString(R.string.warningLongRecordingTime), message(latest()));
		assertEquals("30", Host.prefs().getString("spinCaptureInterval", null));

		// From here on, the limited version's caps apply for the rest of this test.
		BigBrotherActivity.isLimitedVersion = true;
		choose("spinCaptureInterval", "10");
		assertEquals(settings.getString(R.string.recordinglimit), message(latest()));
		// The chosen 10 is not kept; the stored value is "2" while the limit dialog is up.
		assertEquals("2", Host.prefs().getString("spinCaptureInterval", null));
		click(latest(), DialogInterface.BUTTON_NEGATIVE);

		choose("spinMaxSnapshotCount", "80");
		assertEquals(settings.getString(R.string.snapshotlimit), message(latest()));
		// Above the snapshot cap, the chosen value is not stored.
		assertNotEquals("80", Host.prefs().getString("spinMaxSnapshotCount", null));
		click(latest(), DialogInterface.BUTTON_NEGATIVE);

		// Each feature stays unchecked, both in the view and in preferences, once the notice is
		// shown.
		for (String key : new String[] {"checkUseSnapShot", "chkAutoKillMediaProcess"}) {
			tap(key);
			assertEquals(settings.getString(R.string.featureNotice), message(latest()));
			assertFalse(((CheckBoxPreference) settings.findPreference(key)).isChecked());
			assertFalse(Host.prefs().getBoolean(key, false));
			click(latest(), DialogInterface.BUTTON_NEGATIVE);
		}
		tap("disableMediaScanner");
		assertEquals(settings.getString(R.string.featureNotice), message(latest()));
		// On this notice the positive button starts a view intent for marketUrl.
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(BigBrotherActivity.marketUrl), store.getData());
	}

	@Test
	public void toolsClearTheCacheAndDeleteThumbnails() throws IOException {
		openSettings();
		tap("clearDeviceCache");
		assertEquals(settings.getString(R.string.DeviceCacheCleared), message(latest()));
		// The clear tool stores last_run_time_cache, so its presence shows the tool ran.
		assertNotNull(Host.prefs().getString("last_run_time_cache", null));

		File thumbnails = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
		// mkdirs returns false when the folder already exists, so isDirectory covers a folder left
		// from earlier.
		assertTrue(thumbnails.mkdirs() || thumbnails.isDirectory());
		File thumbnail = new File(thumbnails, "1.jpg");
		// Three bytes are enough for a file that must exist before the tool runs.
		Files.write(thumbnail.toPath(), new byte[] {1, 2, 3});
		tap("deleteThumbnails");
		assertFalse(thumbnail.exists());
		assertEquals(settings.getString(R.string.Finisheddeletingthumbnails), message(latest()));
	}

	@Test
	public void releaseNotesAreShownAndMarkedRead() {
		// 0 marks the notes as unread, overriding the 1 written in setUp.
		Host.prefs().edit().putInt("release_notes", 0).commit();
		openSettings();
		// Clears earlier dialogs so that getLatestDialog returns the one this tap opens.
		ShadowDialog.reset();
		tap("releaseNotes");
		// Opening the notes stores the app's version code as the read marker.
		assertEquals(DeviceUtils.getVersionCode(settings), Host.prefs().getInt("release_notes", 0));
		InfoWebDialog notes = (InfoWebDialog) ShadowDialog.getLatestDialog();
		assertTrue(notes.isShowing());
		assertEquals("file:///android_asset/notesp.html", shadowOf((WebView) notes.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void deleteAllDataAsksThenEmptiesTheDatabase() {
		openSettings();
		// Opens the database with this screen's context before a header row is written straight
		// into it.
		ProfilerDatabase.getInstance(settings);
		ProfilerDatabase.openWritable();
		ProfilerDatabase.startSet("20240102030405", "2024-01-02 03:04:05", "MANUAL", 1704164645000L);
		// One header row exists now, so a count of 0 later shows the delete ran.
		assertEquals(1, ProfilerDatabase.countRows("select count(*) from torroren_header"));

		tap("deleteAllData");
		assertEquals(settings.getString(R.string.deleteAllDataConfirm), message(latest()));
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ProfilerDatabase.countRows("select count(*) from torroren_header"));
		assertEquals("Finished rebuilding database", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mediaScannerNeedsRootAndSaysSoWithoutIt() {
		openSettings();
		tap("mediaScannerInfo");
		assertEquals(settings.getString(R.string.pref_media_scanner_info), message(latest()));

		tap("disableMediaScanner");
		// Each button reports its own failure toast.
		assertEquals(settings.getString(R.string.processDisableFailed), ShadowToast.getTextOfLatestToast());
		tap("enableMediaScanner");
		assertEquals(settings.getString(R.string.processEnableFailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void debugLogIsEmailedAfterAsking() throws IOException {
		openSettings();
		File log = new File(Environment.getExternalStorageDirectory(), "cpuhistorianp.log");
		// The log file already exists once the app has started.
		assertTrue("the app's debug log", log.exists());

		tap("emailDebugFile");
		assertEquals(settings.getString(R.string.oktoEmailFileToDeveloper), message(latest()));
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attachment is a file URI built from the log's absolute path.
		assertEquals(Uri.parse("file://" + log.getAbsolutePath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
	}
}
