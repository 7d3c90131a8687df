/*
 * Robolectric tests that drive the launcher screen (BigBrotherActivity) as a user would, plus
 * static UI and data helpers that RecordingsTest and other test classes reuse. Each test starts
 * from Host.fresh() and ends with Host.shutdown(), so state from one test does not leak into the
 * next. Data is written through ProfilerDatabase's own write path via record(). The screen is then
 * launched, and tests assert on dialogs, list rows, started intents, preferences and database
 * counts. Static flags such as CPULoggerService.ready and BigBrotherActivity.isLimitedVersion are
 * set inside tests, and a test that flips one resets it before it moves on.
 */
package com.torroren.ProcessProfilerP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.NetworkSample;
import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The launcher screen's own jobs, each from the screen as the program starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

	@Before
	public void setUp() {
		// Every test starts from a reset app, so database rows and preferences from another test
		// are never visible.
		Host.fresh();
	}

	@After
	public void tearDown() {
		// Stops whatever the test started, such as services and alarms, before the next test's
		// fresh start.
		Host.shutdown();
	}

	// ---- UI helpers, shared by the other test classes ----

	/** The showing alert dialog whose message holds this text, or null. */
	static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null message into "null", so a dialog without a message is
			// skipped instead of throwing.
			if (d.isShowing() && d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(message)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Waits (ten seconds at most) for the alert dialog whose message holds this text. */
	static AlertDialog awaitDialog(String message) {
		assertTrue("no dialog " + message, Host.await(() -> dialog(message) != null, 10000));
		// Looks the dialog up again after the wait, which assumes nothing closed it in between.
		return dialog(message);
	}

	/**
	 * Lists only dialogs still on screen; getShownDialogs also keeps dialogs that were dismissed
	 * since the last reset.
	 */
	static List<Dialog> showing() {
		List<Dialog> list = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				list.add(d);
			}
		}
		return list;
	}

	/** Presses this button of the dialog and lets the app act on it. */
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Runs the app for 100 ms so the button's handler and any dialog or activity it opens take
		// effect before the caller checks.
		Host.run(100);
	}

	/** Taps drawer entry n of the main screen. */
	static void drawer(BigBrotherActivity main, int n) {
		// Both the position and the id are n, so a handler that reads either one sees the same
		// entry.
		main.drawerList.performItemClick(null, n, n);
		Host.run(100);
	}

	/** Builds the activity that this one just started, from that very intent. */
	static <T extends android.app.Activity> T opened(android.app.Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Builds the new screen from the recorded intent so its extras reach it as in the app; the
		// intent is consumed here, and a later getNextStartedActivity sees the next start.
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** Long-presses the list row at this position and picks the context menu entry with this title. */
	static void contextItem(android.widget.ListView list, int position, String title) {
		// Clears earlier dialogs so that the latest alert dialog in choose() is this long-press
		// menu.
		ShadowDialog.reset();
		list.setSelection(position);
		// Without an explicit measure and layout the list has no child views in the test, and
		// getChildAt would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1800);
		// Child views exist only for visible rows, so the adapter position is turned into a child
		// index by subtracting the first visible position.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		choose(title);
	}

	/** Picks the entry with this title in the context menu on show. */
	static void choose(String title) {
		// Lets the main looper show the menu dialog that the long press posted.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Entries are compared by their string form, so the title must match the menu text
			// exactly.
			if (title.equals(String.valueOf(items.getItem(i)))) {
				shadowOf(menu).clickOnItem(i);
				Host.run(100);
				return;
			}
		}
		// Fails with the missing title instead of returning silently, so a renamed menu entry
		// shows up as a test failure.
		throw new AssertionError("no context entry " + title);
	}

	/** The text drawn over a TextProgressBar. */
	static String barText(View bar) {
		// The bar paints its own text, so the text is read from its private field by reflection
		// rather than from a TextView.
		return ReflectionHelpers.getField(bar, "text");
	}

	static String text(BigBrotherActivity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the view with this id under root. */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The status line drawn over the main screen's progress bar. */
	static String status(BigBrotherActivity a) {
		return barText(a.progressBar);
	}

	static String ago(long ms) {
		// Formats with the database's own date pattern, so the string sorts and parses like rows
		// the app writes; for example, ago(300000) is five minutes before now.
		return new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault()).format(new Date(System.currentTimeMillis() - ms));
	}

	/** One sample row as the capture service builds it. */
	static SampleRow row(String set, long agoMs, String name, int cpu, int memKb) {
		SampleRow r = new SampleRow();
		// The set name, process name and package name are filled so the row joins its recording
		// and is listed under that name.
		r.setName = set;
		r.sampleTime = ago(agoMs);
		r.processName = name;
		r.packageName = name;
		r.cpuPercent = cpu;
		r.memoryKb = memKb;
		return r;
	}

	/** Stores a recording through the database's own write path, each row with 1000 KB in and 500 KB out. */
	static void record(String set, SampleRow... rows) {
		// getInstance comes before openWritable, which needs the database instance to exist.
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.openWritable();
		// The set header comes first, so the samples inserted below belong to an open MANUAL set.
		ProfilerDatabase.startSet(set, ago(0), "MANUAL", System.currentTimeMillis());
		ArrayList<Object> samples = new ArrayList<>();
		ArrayList<Object> net = new ArrayList<>();
		for (SampleRow r : rows) {
			// Each sample gets its own network row, and the two lists stay index-aligned, one
			// NetworkSample per SampleRow.
			NetworkSample n = new NetworkSample();
			n.setRxKb(1000);
			n.setTxKb(500);
			samples.add(r);
			net.add(n);
		}
		// No battery records are passed here (null), unlike RecordingsTest.record, which stores
		// one.
		ProfilerDatabase.insertSamples(samples, net, null, new ArrayList<>());
	}

	static String rowText(View row, int id) {
		View v = row.findViewById(id);
		// Bar cells keep their text in the bar itself, while plain cells are TextViews.
		return v instanceof TextProgressBar ? barText(v) : ((TextView) v).getText().toString();
	}

	@Test
	public void listsTheTopProcessesOfAllRecordings() {
		// The mail process has 30 % CPU here and 10 % in s2, so its peak is 30 % and its average
		// is (30 + 10) / 2 = 20 %.
		record("s1", row("s1", 600000, "com.example.mail", 30, 40960), row("s1", 600000, "com.example.idle", 0, 1024),
				row("s1", 600000, "top", 90, 1024));
		record("s2", row("s2", 300000, "com.example.mail", 10, 20480), row("s2", 300000, "com.example.idle", 0, 1024));
		BigBrotherActivity a = Host.launch().get();
		assertNull(dialog(a.getString(R.string.lMainDialogNoRecordings)));
		android.widget.ListView list = a.getListView();
		// Only the mail process is listed: the zero-CPU idle rows and the top row do not appear.
		assertEquals(1, list.getAdapter().getCount());
		View r = list.getChildAt(0);
		assertEquals("com.example.mail", rowText(r, R.id.processName));
		// The memory peak of 40960 KB is shown as 40960 / 1024 = 40 MB.
		assertEquals("40MB", rowText(r, R.id.mem));
		assertEquals("Max CPU 30%", rowText(r, R.id.maxCPU));
		assertEquals("Avg CPU 20%", rowText(r, R.id.avgCPU));
		assertEquals("Net:2MB", rowText(r, R.id.maxNetRX));
		// The newest sample is from s2, 300000 ms = 5 minutes ago.
		assertEquals("(5" + a.getString(R.string.minutesago) + ")", rowText(r, R.id.txtSample));
	}

	/** Long-presses the main list's row of this position and picks the context item with this title. */
	static void contextItem(BigBrotherActivity a, int position, int title) {
		contextItem(a.getListView(), position, a.getString(title));
	}

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void contextMenuItemsActOnTheLongPressedProcess() throws Exception {
		record("s1", row("s1", 60000, "com.example.mail", 30, 4096), row("s1", 60000, "com.example.maps", 20, 4096));
		// Mail is made to run as pid 4242 while maps is not running, so each action can be checked
		// on both a running and a stopped process.
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo("com.example.mail", 4242, null);
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
		// Marks the swipe intro as already seen, so its dialog does not cover the list.
		Host.prefs().edit().putInt("btnSwipeIntroMain", 1).commit();
		BigBrotherActivity a = Host.launch().get();

		contextItem(a, 0, R.string.ProcInfo);
		assertEquals("com.example.mail", shadowOf(latest()).getTitle());
		assertTrue(String.valueOf(shadowOf(latest()).getMessage()).contains(a.getString(R.string.pid) + ": 4242"));
		contextItem(a, 1, R.string.ProcInfo);
		assertEquals(a.getString(R.string.processNotRunning), shadowOf(latest()).getMessage());

		contextItem(a, 0, R.string.ShowGraphs);
		Intent graphs = shadowOf(a).getNextStartedActivity();
		assertEquals(ProcessDetailsChart2.class.getName(), graphs.getComponent().getClassName());
		assertEquals("com.example.mail", graphs.getStringExtra("process_name"));
		// Pretends a capture is running; graphs are then refused with the "already in progress"
		// dialog, and the flag is cleared afterwards so the later steps are not blocked.
		CPULoggerService.ready = true;
		contextItem(a, 0, R.string.ShowGraphs);
		assertNotNull(dialog(a.getString(R.string.txtStatusRecordingalreadyinprogressLong)));
		assertNull(shadowOf(a).getNextStartedActivity());
		CPULoggerService.ready = false;

		contextItem(a, 0, R.string.ClearAppCache);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.mail", details.getDataString());

		// the device cache: asked once, then warned more strongly within five minutes of a clearing
		contextItem(a, 0, R.string.ClearDeviceCache);
		click(dialog(a.getString(R.string.clearDeviceCacheWarning)), DialogInterface.BUTTON_NEUTRAL);
		assertNotNull(dialog(a.getString(R.string.DeviceCacheCleared)));
		// A clearing stored one minute ago falls inside the five-minute window, so the next
		// request gets the stronger warning.
		Host.prefs().edit().putString("last_run_time_cache", String.valueOf(System.currentTimeMillis() - 60000)).commit();
		contextItem(a, 0, R.string.ClearDeviceCache);
		assertNotNull(dialog(a.getString(R.string.forceDeviceCacheWarning)));

		contextItem(a, 0, R.string.DisableMedia);
		assertEquals(a.getString(R.string.information), shadowOf(latest()).getTitle());

		// A file placed in the DCIM thumbnails folder lets the check see that DeleteThumbnails
		// really removes files.
		java.io.File thumbs = new java.io.File(BigBrotherActivity.dcimPath, ".thumbnails");
		thumbs.mkdirs();
		java.io.File thumb = new java.io.File(thumbs, "1.jpg");
		thumb.createNewFile();
		contextItem(a, 0, R.string.DeleteThumbnails);
		assertFalse(thumb.exists());
		assertEquals(a.getString(R.string.Finisheddeletingthumbnails), shadowOf(latest()).getMessage());

		contextItem(a, 1, R.string.StopProgram);
		assertEquals(a.getString(R.string.processNotRunning), ShadowToast.getTextOfLatestToast());
		contextItem(a, 0, R.string.StopProgram);
		// The negative button both stops the process and stores killBtnDontShowAgain = 1.
		click(dialog(a.getString(R.string.killwarning)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(4242));
		assertEquals(1, Host.prefs().getInt("killBtnDontShowAgain", 0));

		// Picking cancel must leave no dialog open and start nothing.
		contextItem(a, 0, R.string.cancel);
		assertTrue(showing().isEmpty());
		assertNull(shadowOf(a).getNextStartedActivity());

		contextItem(a, 0, R.string.DeleteFromHistory);
		click(dialog(a.getString(R.string.DeleteFromHistory)), DialogInterface.BUTTON_NEUTRAL);
		// One row is left, because only the mail process's rows are deleted and maps stays.
		assertEquals(1, a.getListView().getAdapter().getCount());
		assertEquals(0, ProfilerDatabase.countRows("select count(*) from torroren_analysis where package_name='com.example.mail'"));

		contextItem(a, 0, R.string.titleRebuildDatabase);
		// The positive button on the rebuild confirmation empties the analysis table, and the list
		// follows it down to zero rows.
		click(dialog(a.getString(R.string.deleteAllDataConfirm)), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ProfilerDatabase.countRows("select count(*) from torroren_analysis"));
		assertEquals(0, a.getListView().getAdapter().getCount());
	}

	/** A screen that has been opened once: one recording, intro and release notes seen. */
	static BigBrotherActivity openAgain() {
		// One recording keeps the "no recordings" notice away; the stored intro flag and current
		// version code keep the intro and release notes away.
		record("s0", row("s0", 60000, "com.example.mail", 30, 4096));
		Host.prefs().edit().putInt("btnSwipeIntroMain", 1).putInt("release_notes", DeviceUtils.getVersionCode(Host.app())).commit();
		BigBrotherActivity a = Host.launch().get();
		// Dialogs from the launch are cleared, so callers count only what their own actions show.
		ShadowDialog.reset();
		return a;
	}

	static void started(BigBrotherActivity a, Class<?> screen, int requestCode) {
		// Each start is recorded in two queues; popping both keeps them aligned, so the next check
		// sees the next start. Plain startActivity calls appear here with request code -1.
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(next.intent, shadowOf(a).getNextStartedActivity());
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
	}

	static int shownCount(String message) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Counts every dialog shown since the last reset, closed or not, so a second,
			// duplicate offer would be caught.
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				n++;
			}
		}
		return n;
	}

	/** Runs the app until the capture service has started or ended a recording. */
	static void untilCapturing(boolean capturing) {
		// Waits on the service's own ready flag, because the start and stop happen in the app's
		// background work and not at once.
		assertTrue(Host.await(() -> CPULoggerService.isReady() == capturing, 10000));
	}

	@Test
	public void buttonsRecordStopAndOpenTheirScreens() {
		BigBrotherActivity a = openAgain();
		Button quick = (Button) a.findViewById(R.id.btnQuickStart);
		Button stop = (Button) a.findViewById(R.id.btnStop);
		Button recordings = (Button) a.findViewById(R.id.btnProcess);

		// Stop with nothing recording only explains that capture isn't running.
		stop.performClick();
		assertNotNull(dialog(a.getString(R.string.txtStatusCapturedIsNotRunning)));
		recordings.performClick();
		started(a, ListFilesActivity.class, 1);
		a.findViewById(R.id.btnLive).performClick();
		started(a, LiveActivity.class, 5);
		a.findViewById(R.id.btnLiveTasks).performClick();
		started(a, RealtimeActivity.class, 5);
		a.findViewById(R.id.btnLiveRealtime).performClick();
		started(a, LiveTaskActivity.class, 5);

		// record: the service captures; "don't show again" silences the start notice
		quick.performClick();
		untilCapturing(true);
		assertEquals(a.getString(R.string.recordactivity_stop), quick.getText().toString());
		// The negative button on the start notice is "don't show again" and stores
		// btnDontShowAgain = 1; the later start below must then show no notice.
		click(dialog(a.getString(R.string.recording_start_dialog)), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Host.prefs().getInt("btnDontShowAgain", 0));
		recordings.performClick();
		assertNotNull(dialog(a.getString(R.string.txtStatusRecordingalreadyinprogressLong)));
		assertNull(shadowOf(a).getNextStartedActivity());

		// stop: the service ends the recording, the screen offers it once
		ShadowDialog.reset();
		stop.performClick();
		untilCapturing(false);
		Host.run(300);
		assertEquals(1, shownCount(a.getString(R.string.lMainDialogWouldYouLikeToView)));
		assertEquals(a.getString(R.string.recordactivity), quick.getText().toString());
		click(dialog(a.getString(R.string.lMainDialogWouldYouLikeToView)), DialogInterface.BUTTON_POSITIVE);
		started(a, ListFilesActivity.class, 1);

		// the same toggle stops it again: the sampler ends, the set is closed, no more rows come
		ShadowDialog.reset();
		// Set before the second start; the test then waits for at least one new analysis row
		// before stopping.
		BigBrotherActivity.recordingTimeMs = 500;
		String analysis = "select count(*) from torroren_analysis";
		int before = BackgroundTest.count(analysis);
		quick.performClick();
		untilCapturing(true);
		assertNull(dialog(a.getString(R.string.recording_start_dialog)));
		// New analysis rows prove the sampler is writing while the notification reads "Recording".
		assertTrue(Host.await(() -> BackgroundTest.count(analysis) > before, 15000));
		assertEquals("Recording", BackgroundTest.notificationText());
		quick.performClick();
		untilCapturing(false);
		assertTrue(Host.await(() -> CaptureSampler.finished, 10000));
		assertEquals(1, shownCount(a.getString(R.string.lMainDialogWouldYouLikeToView)));
		assertEquals(a.getString(R.string.recordactivity), quick.getText().toString());
		assertEquals("Monitoring", BackgroundTest.notificationText());
		assertTrue(status(a).startsWith(a.getString(R.string.LastAnalysis)));
		// Exactly one valid MANUAL set must exist that is the newest one and has an end time not
		// before its start, meaning the set was closed properly.
		assertEquals(1, BackgroundTest.count("select count(*) from torroren_header where set_type='MANUAL' and set_valid=1"
				+ " and end_time_number>=start_time_number and start_time_number=(select max(start_time_number) from torroren_header)"));
		int rows = BackgroundTest.count(analysis);
		// After 1500 more ms of running, the row count must not grow: the sampler has really
		// ended.
		Host.run(1500);
		assertEquals(rows, BackgroundTest.count(analysis));
	}

	@Test
	public void drawerEntriesOpenTheirScreensOrAct() {
		BigBrotherActivity a = openAgain();
		android.widget.ListView drawer = (android.widget.ListView) a.findViewById(R.id.listview_drawer);
		// Positions 0 and 4 are section headers, so the screens below start at position 3.
		int[] titles = {R.string.ns_menu_main_header, R.string.ns_menu_snippet1, R.string.ns_menu_snippet2, R.string.ns_menu_snippet3,
				R.string.ns_menu_main_header2, R.string.ns_menu_snippet15, R.string.ns_menu_snippet4, R.string.ns_menu_snippet5,
				R.string.ns_menu_snippet6, R.string.ns_menu_snippet7, R.string.ns_menu_snippet8, R.string.ns_menu_snippet9,
				R.string.ns_menu_snippet10, R.string.ns_menu_snippet11, R.string.ns_menu_snippet12, R.string.ns_menu_snippet13};
		assertEquals(titles.length, drawer.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View entry = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(a.getString(titles[i]), ((TextView) entry.findViewById(R.id.menurow_title)).getText().toString());
		}
		// Each entry is {drawer position, screen started, request code}; -1 means the screen is
		// started without a request for a result.
		Object[][] screens = {{3, ListFilesActivity.class, 1}, {5, ReportActivity.class, 3}, {6, TaskProcessMgrActivity.class, 5},
				{7, LiveActivity.class, 5}, {8, LiveTaskActivity.class, 5}, {9, CPUTempDetailsChartActitivty.class, 3},
				{10, BatteryDetailsChartActitivty.class, -1}, {11, DeviceConfigurationActivity.class, -1},
				{12, StorageAnalysisActivity.class, -1}, {13, SchedulerActivity.class, 4}, {14, AboutActivity.class, 3}};
		android.support.v4.widget.DrawerLayout layout = (android.support.v4.widget.DrawerLayout) a.findViewById(R.id.drawer_layout);
		for (Object[] s : screens) {
			// The drawer is reopened before every tap, because each pick must also close it, as
			// the check below shows.
			layout.openDrawer(drawer);
			Host.run(100);
			drawer.performItemClick(null, (Integer) s[0], 0);
			Host.run(400);
			started(a, (Class<?>) s[1], (Integer) s[2]);
			assertFalse(layout.isDrawerVisible(drawer));
		}
		drawer.performItemClick(null, 15, 0);
		assertEquals(BigBrotherActivity.marketUrl, shadowOf(a).getNextStartedActivity().getDataString());

		// Position 2 is stop and position 1 is record; stopping before a recording only shows the
		// "not running" notice.
		drawer.performItemClick(null, 2, 0);
		assertNotNull(dialog(a.getString(R.string.txtStatusCapturedIsNotRunning)));
		drawer.performItemClick(null, 1, 0);
		untilCapturing(true);
		drawer.performItemClick(null, 2, 0);
		untilCapturing(false);
		assertEquals(1, shownCount(a.getString(R.string.lMainDialogWouldYouLikeToView)));
	}

	/** The options menu that the window built for the action bar. */
	static android.view.Menu options(BigBrotherActivity a) {
		// The action bar's menu lives in the window's options panel state, which is reached by
		// reflection with FEATURE_OPTIONS_PANEL and no creation (false).
		Object panel = ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
				ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
				ReflectionHelpers.ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	/** An options item as the action bar performs it (native), or through the Sherlock dispatch. */
	static void pick(BigBrotherActivity a, int id, boolean sherlock) {
		if (sherlock) {
			// The Sherlock route calls the activity's handler directly with the item, while the
			// native route lets the menu dispatch the id.
			a.onOptionsItemSelected(options(a).findItem(id));
		} else {
			options(a).performIdentifierAction(id, 0);
		}
		Host.run(100);
	}

	@Test
	public void optionsMenuThroughTheNativeAndTheSherlockHandler() {
		BigBrotherActivity a = openAgain();
		android.view.Menu menu = options(a);
		int[] ids = {R.id.menu_item_share, R.id.refresh, R.id.settings, R.id.config, R.id.schedule, R.id.help, R.id.about,
				R.id.moreapps, R.id.exit};
		assertEquals(ids.length, menu.size());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], menu.getItem(i).getItemId());
		}
		// Gets the chooser model that ShareActionProvider keeps under its default history file, to
		// read the share intent the screen gave it.
		Object model = ReflectionHelpers.callStaticMethod(ShareActionProvider.class.getClassLoader(),
				"com.actionbarsherlock.widget.ActivityChooserModel", "get", ReflectionHelpers.ClassParameter.from(Context.class, a),
				ReflectionHelpers.ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(BigBrotherActivity.webMarketUrl));

		for (boolean sherlock : new boolean[] {false, true}) {
			pick(a, R.id.settings, sherlock);
			started(a, PrefefencesActivity.class, 2);
			pick(a, R.id.config, sherlock);
			started(a, DeviceConfigurationActivity.class, -1);
			pick(a, R.id.schedule, sherlock);
			started(a, SchedulerActivity.class, 4);
			pick(a, R.id.about, sherlock);
			started(a, AboutActivity.class, 3);
			pick(a, R.id.help, sherlock);
			assertEquals(BigBrotherActivity.helpUrl, shadowOf(a).getNextStartedActivity().getDataString());
			pick(a, R.id.moreapps, sherlock);
			assertEquals(BigBrotherActivity.moreAppsUrl, shadowOf(a).getNextStartedActivity().getDataString());
			// a recording made since the screen opened shows after a refresh
			String set = sherlock ? "s2" : "s1";
			record(set, row(set, 60000, "com.example." + set, 40, 4096));
			int before = a.getListView().getAdapter().getCount();
			pick(a, R.id.refresh, sherlock);
			assertEquals(before + 1, a.getListView().getAdapter().getCount());
		}

		// the limited build's menu has its own settings item and "remove ads"
		BigBrotherActivity.isLimitedVersion = true;
		a.invalidateOptionsMenu();
		Host.run(100);
		for (boolean sherlock : new boolean[] {false, true}) {
			pick(a, R.id.action_settings, sherlock);
			started(a, PrefefencesActivity.class, 2);
			pick(a, R.id.removeads, sherlock);
			assertEquals(BigBrotherActivity.marketUrl, shadowOf(a).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void backKeyAndExit() throws Exception {
		BigBrotherActivity a = openAgain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		a.onBackPressed();
		// With auto-start on, Back sends the user to the home screen instead of finishing, and the
		// background alarm stays scheduled.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(a.isFinishing());
		assertNotNull("Back keeps the background checks", alarms.peekNextScheduledAlarm());

		// exit stops both services and their background alarm, and removes the temporary sample file
		Host.create(LiveService.class, new Intent(a, LiveService.class));
		// A sample file is created here, so its removal by exit can be checked.
		java.io.File samples = new java.io.File(Environment.getExternalStorageDirectory(), "cpumonitorp.dat");
		samples.createNewFile();
		pick(a, R.id.exit, false);
		assertTrue(a.isFinishing());
		assertNull(Host.service(CPULoggerService.class));
		assertNull(Host.service(LiveService.class));
		assertTrue(CPULoggerService.clients.isEmpty());
		assertNull(alarms.peekNextScheduledAlarm());
		assertFalse(samples.exists());

		// with auto-start off, Back closes the screen
		Host.prefs().edit().putBoolean("checkAutoStart", false).commit();
		BigBrotherActivity b = Host.launch().get();
		b.onBackPressed();
		assertTrue(b.isFinishing());
	}

	@Test
	public void opensDashboardWithFirstRunDialogsAndTheirPrefs() throws Exception {
		Host.battery(25, 455, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING);
		// 10 % of the internal storage free; the SD card that an earlier start found with df
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
		// The last sample, 2 h 5 min ago, is shown in whole hours as "2 hours ago".
		Host.prefs().edit().putString("sdcard_mount", Environment.getExternalStorageDirectory().getAbsolutePath())
				.putString("last_run_time_sample", ago(2 * 3600000L + 5 * 60000L)).commit();

		BigBrotherActivity a = Host.launch().get();

		assertEquals(a.getString(R.string.good), text(a, R.id.statusBatteryValue));
		assertEquals("25 %", text(a, R.id.statusBattLevelValue));
		assertEquals("113F", text(a, R.id.statusTemperatureValue));
		assertTrue(text(a, R.id.statusMemoryValue).matches("\\d+ MB"));
		assertEquals("10 %", text(a, R.id.statusDiskValue));
		assertTrue(text(a, R.id.statusDiskExtValue).matches("\\d+ %"));
		assertEquals(a.getString(R.string.normal), text(a, R.id.statusCPUValue));
		assertEquals(a.getString(R.string.no), text(a, R.id.statusWifiValue));
		assertEquals(a.getString(R.string.OK), text(a, R.id.statusMobilDataValue));
		// a low, hot battery is critical whatever the storage says
		assertEquals(a.getString(R.string.deviceHealthCritical), text(a, R.id.txtStatus2));
		assertEquals(R.drawable.onestar, shadowOf(((android.widget.ImageView) a.findViewById(R.id.imageHealth)).getDrawable()).getCreatedFromResId());
		assertEquals(a.getString(R.string.LastAnalysis) + " 2 " + a.getString(R.string.hoursago), status(a));

		// first run: no recordings yet, the swipe intro and the release notes, whose button opens the store
		assertNotNull(dialog(a.getString(R.string.lMainDialogNoRecordings)));
		InfoWebDialog notes = ToolsTest.infoDialog(2);
		ToolsTest.assertPage(notes, "notesp.html", "release notes");
		// The release notes store the current version code as soon as they are shown, so a second
		// launch skips them.
		assertEquals(DeviceUtils.getVersionCode(a), Host.prefs().getInt("release_notes", 0));
		notes.findViewById(R.id.btn_yes).performClick();
		assertEquals(BigBrotherActivity.marketUrl, shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(notes.isShowing());
		// the new version's defaults are stored and in force
		assertEquals(Integer.parseInt(Host.prefs().getString("spinTime", "")) * 1000, BigBrotherActivity.autoStopMs);
		assertEquals(Host.prefs().getBoolean("checkBatterySaver", true), BigBrotherActivity.batterySaverOn);
		click(dialog(a.getString(R.string.swipeinformation)), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Host.prefs().getInt("btnSwipeIntroMain", 0));

		ShadowDialog.reset();
		// The second launch must show neither the swipe intro nor any InfoWebDialog.
		BigBrotherActivity second = Host.launch().get();
		assertNull(dialog(second.getString(R.string.swipeinformation)));
		for (Dialog d : showing()) {
			assertFalse(d instanceof InfoWebDialog);
		}
	}

	@Test
	public void storageNotMountedShowsOnlyItsNoticeUntilDismissedForGood() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The release notes are marked seen, so the storage notice is the only dialog left to
		// show.
		Host.prefs().edit().putInt("release_notes", DeviceUtils.getVersionCode(Host.app())).commit();
		BigBrotherActivity a = Host.launch().get();
		AlertDialog notice = dialog(a.getString(R.string.lMainStorageNotAvailable));
		assertNotNull(notice);
		assertEquals(1, showing().size());

		// The negative button dismisses the notice for good; the next launch shows the swipe intro
		// instead.
		click(notice, DialogInterface.BUTTON_NEGATIVE);
		ShadowDialog.reset();
		BigBrotherActivity second = Host.launch().get();
		assertNull(dialog(second.getString(R.string.lMainStorageNotAvailable)));
		assertNotNull(dialog(second.getString(R.string.swipeinformation)));
	}

	@Test
	public void helpIconsAndABadStoredSettingShowTheirDialogs() {
		Host.prefs().edit().putInt("release_notes", DeviceUtils.getVersionCode(Host.app())).putInt("btnSwipeIntroMain", 1)
				.putString("spinCaptureInterval", "two").commit();
		BigBrotherActivity a = Host.launch().get();
		AlertDialog error = dialog(a.getString(R.string.settingserrorinformation));
		assertNotNull(error);
		assertEquals(a.getString(R.string.information), shadowOf(error).getTitle());
		// The neutral button of the error dialog leads to the preferences screen, with request
		// code 2.
		click(error, DialogInterface.BUTTON_NEUTRAL);
		started(a, PrefefencesActivity.class, 2);

		a.findViewById(android.R.id.empty).performClick();
		assertNotNull(dialog(a.getString(R.string.lMainTopHistoricalNoEnoughDataDialog)));
		ViewGroup content = (ViewGroup) a.getListView().getParent();
		// The header is the view just before the list in its parent, and its second child is the
		// help icon for the list.
		ViewGroup header = (ViewGroup) content.getChildAt(content.indexOfChild(a.getListView()) - 1);
		header.getChildAt(1).performClick();
		assertNotNull(dialog(a.getString(R.string.lMainTopHistoricalTopImpactDialog)));
	}
}
