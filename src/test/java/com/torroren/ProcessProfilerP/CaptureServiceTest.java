/*
 * Runs the capture service end to end inside the app's own process. Each test starts from
 * BackgroundTest.fresh and sets preferences or static fields first, then triggers a capture
 * through the Record button, the scheduler screen or a fired alarm. It then waits with Host.await
 * for rows in the torroren_* tables and reads them with count and first. Busy threads and a real
 * bash child give the top output the sampler parses real load and a named process. Static fields
 * of BigBrotherActivity, CaptureSampler and CPULoggerService are shared state that the tests write
 * and read directly.
 */
package com.torroren.ProcessProfilerP;

import static com.torroren.ProcessProfilerP.BackgroundTest.count;
import static com.torroren.ProcessProfilerP.BackgroundTest.first;
import static com.torroren.ProcessProfilerP.BackgroundTest.notificationText;
import static com.torroren.ProcessProfilerP.MainScreenTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.commonsware.cwac.wakeful.AlarmReceiver;
import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.power.AppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The capture service as the app starts it, and the recordings it makes from this machine's top. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaptureServiceTest {

	@Before
	public void setUp() {
		// This is the same setup BackgroundTest uses, so both classes start every test from one
		// state.
		BackgroundTest.fresh();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/** Service start: the launcher starts and binds the service, which sets up its workers as the settings say. */
	@Test
	public void serviceStartsWithTheApp() {
		// Preferences are committed before the launch because the service reads them as it sets
		// up; the scheduler and autoKiller checks below rely on these two keys.
		Host.prefs().edit().putBoolean("scheduler_enabled", true).putBoolean("chkAutoKillMediaProcess", true).commit();
		BigBrotherActivity activity = Host.launch().get();

		assertNotNull(Host.service(CPULoggerService.class));
		// With no capture running, notification id 2 carries the stopped title.
		assertEquals(Host.app().getString(R.string.cpulogger_service_stopped),
				shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2)
						.extras.getCharSequence("android.title").toString());
		// The next scheduled alarm is the repeating one: its interval is autoStopMs and its
		// pending intent targets AlarmReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		assertEquals(BigBrotherActivity.autoStopMs, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(CPULoggerService.scheduler.isAlive());
		assertTrue(CPULoggerService.autoKiller.isAlive());
		// The battery logger writes AUTO rows on its own thread, so the test polls for up to 10 s;
		// 76 is the level the test battery reports.
		assertTrue(Host.await(() -> count("select count(*) from torroren_battery where set_name='AUTO' and level=76") == 1, 10000));
		// The reply messenger sits in the service's client list only after the bind has completed.
		assertTrue(CPULoggerService.clients.contains(activity.replyMessenger));
	}

	/**
	 * Manual recording: Record starts a manual capture; each pass stores top's rows with one battery
	 * row, the screen shows the time remaining, and when the duration is reached the capture ends by
	 * itself, the screen is told and the set shows in the recordings list. A recorded app process is
	 * filed under its package, with top's user, and Stop process in the recording finds it running.
	 */
	@Test
	public void manualRecordingEndsByItself() throws Exception {
		BigBrotherActivity activity = Host.launch().get();
		// Both are static fields, set before the click so the capture that Record starts uses
		// them.
		BigBrotherActivity.recordingTimeMs = 500;
		BigBrotherActivity.captureIntervalMin = 1;
		Button record = (Button) activity.findViewById(R.id.btnQuickStart);
		// Half the processors, at least one, are kept busy so this JVM shows measurable %CPU in
		// top: 8 cpus give 4 threads, 1 cpu gives max(1, 0) = 1.
		List<Thread> busy = busy(Math.max(1, cpus() / 2));
		// exec -a renames the spinning bash so top lists it as com.example.alpha:worker, in the
		// package:suffix form.
		Process alpha = new ProcessBuilder("bash", "-c", "exec -a com.example.alpha:worker bash -c 'while :; do :; done'").start();
		// The shadow ActivityManager reports that pid as a process of com.example.alpha; the row's
		// package_name and the later Stop process both come from this entry.
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.example.alpha", (int) alpha.pid(), null)));
		record.performClick();
		try {
			// Two or more non-AUTO battery rows mean at least two passes ran; the finally block
			// stops the load and the child even when the wait fails.
			assertTrue(Host.await(() -> count("select count(*) from torroren_battery where set_name<>'AUTO'") >= 2, 15000));
		} finally {
			busy.forEach(Thread::interrupt);
			alpha.destroy();
		}

		String set = first("select set_name from torroren_header where set_type='MANUAL'");
		// cmdline holds NUL-separated arguments, and the first one is the java executable, which
		// is the name top shows for this JVM.
		String java = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline"))).split("\0")[0];
		assertTrue(count("select count(*) from torroren_analysis where set_name='" + set + "' and process_name='" + java
				+ "' and memoryKB>10000 and pct_cpu between 1 and 100") > 0);
		String user = System.getProperty("user.name"); // top's UID column holds 8 characters at most
		assertTrue(count("select count(*) from torroren_analysis where set_name='" + set + "' and process_name='com.example.alpha:worker'"
				+ " and package_name='com.example.alpha' and user_name='" + user.substring(0, Math.min(8, user.length())) + "'") > 0);
		// Each pass writes its own battery row, so two distinct date_time values mean two passes;
		// 76, 312 and 3900 are the test battery's state.
		assertTrue(count("select count(distinct date_time) from torroren_battery where set_name='" + set
				+ "' and level=76 and temperature=312 and voltage=3900") >= 2);
		assertTrue(status(activity).startsWith(activity.getString(R.string.AnalyzingProcessesTimeRemaining)));
		assertTrue(activity.progressBar.getProgress() > 0);

		// Moving startTime back a minute puts the elapsed time past the 500 ms duration, so the
		// next pass ends the capture.
		CaptureSampler.startTime -= 60000;
		assertTrue(Host.await(() -> !CaptureSampler.capturing && record.getText().equals(activity.getString(R.string.recordactivity)), 10000));
		assertTrue(status(activity).startsWith(activity.getString(R.string.LastAnalysis)));
		// Exactly one set is valid with its end after its start, which shows the capture closed
		// its header.
		assertEquals(1, count("select count(*) from torroren_header where set_valid=1 and end_time_number>start_time_number"));
		assertEquals("Monitoring", notificationText());

		activity.findViewById(R.id.btnProcess).performClick();
		// The recordings list loads its sets off the main thread, hence the wait for its single
		// row.
		ListFilesActivity files = MainScreenTest.opened(activity, ListFilesActivity.class);
		ListView rows = files.getListView();
		assertTrue(Host.await(() -> rows.getAdapter().getCount() == 1, 10000));
		shadowOf(rows).performItemClick(0);
		ProcessListActivity procs = MainScreenTest.opened(files, ProcessListActivity.class);
		assertTrue(Host.await(() -> procs.adapter != null, 10000));
		ListView lv = procs.getListView();
		int i = 0;
		// Each row starts with the process name and a newline, so the scan finds alpha's position
		// whatever the list order.
		while (!RecordingsTest.row(lv, i).startsWith("com.example.alpha:worker\n")) {
			i++;
		}
		MainScreenTest.contextItem(lv, i, "Stop process");
		// ShadowProcess records the kill of that pid, and this is what the check reads.
		assertTrue(ShadowProcess.wasKilled((int) alpha.pid()));
	}

	/**
	 * A top row of the %CPU layout (busybox's) keeps its plain user name, which the sampler needs to
	 * record the row, and its memory in megabytes is stored in KB.
	 */
	@Test
	public void percentCpuTopRowKeepsItsUser() {
		ColumnIndex columns = new ColumnIndex(); // from "  PID  PPID USER     STAT   VSZ %VSZ CPU %CPU COMMAND"
		columns.pidColumn = 1;
		columns.userColumn = 3;
		columns.memColumn = 5;
		columns.cpuColumn = 8;
		columns.nameColumn = 9;
		// Split on whitespace, the tokens are 0 "4", 1 "1234", 3 "root", 5 "2048m", 8 "5.0" and 9
		// "logd", matching the indexes above; 2048 MB × 1024 gives 2097152 KB.
		ProcessSample row = new ProcessSample("4  1234     1 root     S     2048m  0.5   0  5.0 logd", columns, true, "");
		assertEquals("root", row.getUser());
		assertEquals("2097152", row.getMemoryKb());
	}

	/** A row that can't be stored (no process name) fails alone: the write's transaction is ended, not left open. */
	@Test
	public void aRowThatCannotBeStoredLeavesNoTransactionOpen() {
		// The database must be initialised and opened for writing before insertSamples can run.
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.openWritable();
		// The row has no processName, which is the input insertSamples rejects.
		SampleRow row = new SampleRow();
		row.setName = "set";
		row.sampleTime = "2026-01-05 10:00:00";
		row.packageName = "com.example.player";
		try {
			ProfilerDatabase.insertSamples(new ArrayList<>(Collections.singletonList(row)), new ArrayList<>(), null, new ArrayList<>());
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// The handle is private, so reflection reads it to check that no transaction was left
		// open.
		SQLiteDatabase db = ReflectionHelpers.getStaticField(ProfilerDatabase.class, "database");
		assertFalse(db.inTransaction());
	}

	/** Snapshot: with snapshots on in the settings, Record takes one pass and closes the set by itself. */
	@Test
	public void snapshotTakesOnePass() {
		Host.prefs().edit().putBoolean("checkUseSnapShot", true).commit();
		BigBrotherActivity activity = Host.launch().get();
		BigBrotherActivity.recordingTimeMs = 500;
		Button record = (Button) activity.findViewById(R.id.btnQuickStart);
		record.performClick();
		// CaptureSampler.finished together with Record's label returning shows the set closed
		// itself after its single pass.
		assertTrue(Host.await(() -> CaptureSampler.finished && record.getText().equals(activity.getString(R.string.recordactivity)), 12000));

		String set = first("select set_name from torroren_header where set_type='SNAPSHOT' and set_valid=1");
		assertNotNull(set);
		assertTrue(count("select count(*) from torroren_analysis where set_name='" + set + "'") > 0);
		// One distinct date_time across the set's rows means exactly one pass.
		assertEquals(1, count("select count(distinct date_time) from torroren_analysis where set_name='" + set + "'"));
		assertEquals(1, count("select count(*) from torroren_battery where set_name='" + set + "'"));
	}

	/**
	 * Scheduled capture: the scheduler screen turns the scheduler on (message 34) and off (35); on, it
	 * starts a SCHEDULED capture at the stored day, hour and minute.
	 */
	@Test
	public void schedulerStartsACaptureAtItsTime() {
		BigBrotherActivity activity = Host.launch().get();
		Calendar later = Calendar.getInstance();
		// Two hours ahead keeps the scheduled time from arriving during the test; Calendar wraps
		// past midnight on its own.
		later.add(Calendar.HOUR_OF_DAY, 2);
		schedule(activity, true, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
		// The thread is kept in a local because the check after scheduling off needs this same
		// waiting thread.
		Thread waiting = CPULoggerService.scheduler;
		assertTrue(waiting.isAlive());
		Host.run(500);
		// No header after 500 ms means the scheduler waited and did not capture early.
		assertEquals(0, count("select count(*) from torroren_header"));

		schedule(activity, false, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
		assertTrue(Host.await(() -> !waiting.isAlive(), 10000));

		Calendar now = BackgroundTest.minute();
		// Scheduling at the current hour and minute makes the scheduler's time already due, so a
		// SCHEDULED capture starts at once.
		schedule(activity, true, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertTrue(Host.await(() -> count("select count(*) from torroren_header where set_type='SCHEDULED'") == 1, 10000));
		assertTrue(CaptureSampler.capturing);
	}

	/** Opens the scheduler from the drawer, saves these values and returns to the main screen. */
	private static void schedule(BigBrotherActivity activity, boolean on, int hour, int minute) {
		ListView drawer = (ListView) activity.findViewById(R.id.listview_drawer);
		// Drawer item 13 opens the scheduler screen for a result with request code 4.
		drawer.performItemClick(null, 13, 13);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4, started.requestCode);
		// Robolectric records the started intent without running it, so the screen is built from
		// that intent here.
		SchedulerActivity scheduler = Robolectric.buildActivity(SchedulerActivity.class, started.intent).setup().get();
		((CheckBox) scheduler.findViewById(R.id.chk_enable)).setChecked(on);
		TimePicker time = (TimePicker) scheduler.findViewById(R.id.schedule_time_picker);
		time.setHour(hour);
		time.setMinute(minute);
		scheduler.findViewById(R.id.btn_save).performClick();
		assertTrue(scheduler.isFinishing());
		// The result goes back as canceled with no data; the values were already saved by the
		// scheduler screen itself.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// Gives the main screen's result handling and the service's message time to run before the
		// caller checks.
		Host.run(300);
	}

	/**
	 * Auto capture on CPU load: with the lowest limits the settings offer (20 % for 5 minutes) and the
	 * last reading under the limit six minutes ago, the alarm's run on a busy CPU sends command 20
	 * and the service starts a CPU capture.
	 */
	@Test
	public void sustainedCpuLoadStartsACapture() throws Exception {
		// Spinner preferences hold strings; 20 % for 5 minutes are the lowest the settings offer.
		Host.prefs().edit().putString("spinASCPU", "20").putString("spinASCPUTime", "5").commit();
		Host.launch().get();
		// Advancing the clock six minutes past the launch puts the last under-limit reading
		// outside the 5-minute window.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		// Every processor is kept busy so the load stays above 20 % while the alarm's run measures
		// it.
		List<Thread> busy = busy(cpus());
		try {
			fireAlarm();
			assertTrue(Host.await(() -> count("select count(*) from torroren_header where set_type='CPU'") == 1, 15000));
		} finally {
			busy.forEach(Thread::interrupt);
		}
		// After the alarm's run, last_run_time holds a value above zero.
		assertTrue(Host.prefs().getLong("last_run_time", 0) > 0);
	}

	/**
	 * Auto capture on battery heat: an alarm at 31 °C on a calm CPU does nothing, though the CPU
	 * limit's minutes have passed (the first run after the start measures the CPU over its own
	 * pause); once the battery reports 45 °C, above the default limit of 41 °C, the next alarm's run
	 * sends 21 and a TEMP capture starts.
	 */
	@Test
	public void hotBatteryStartsACapture() {
		// An 80 % limit keeps a calm CPU from starting a CPU capture, so only the heat can trigger
		// one.
		Host.prefs().edit().putString("spinASCPU", "80").putString("spinASCPUTime", "5").commit();
		Host.launch().get();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		fireAlarm();
		Host.run(1500);
		Host.reap();
		// No AppService after the reap shows the first alarm's run started nothing that stayed up.
		assertNull(Host.service(AppService.class));
		assertEquals(0, count("select count(*) from torroren_header"));
		// The temperature is given in tenths: 450 is 45.0 °C, above the default limit of 41 °C.
		Host.battery(76, 450, BatteryManager.BATTERY_STATUS_DISCHARGING);
		fireAlarm();
		assertTrue(Host.await(() -> count("select count(*) from torroren_header where set_type='TEMP'") == 1, 10000));
		assertEquals(0, count("select count(*) from torroren_header where set_type='CPU'"));
	}

	/** Threads that keep processors busy until interrupted. */
	private static List<Thread> busy(int n) {
		List<Thread> busy = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Thread t = new Thread(() -> {
				// The empty loop checks the interrupt flag on every turn, so interrupt ends the
				// thread.
				while (!Thread.currentThread().isInterrupted()) {
				}
			});
			t.start();
			busy.add(t);
		}
		return busy;
	}

	private static void fireAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
		// Fires the next scheduled alarm at once instead of advancing time to it.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
	}

	/** The processors /proc/stat counts. */
	private static int cpus() throws Exception {
		// Only per-core lines such as cpu0 and cpu1 match; the aggregate "cpu " line has no digit
		// and is skipped.
		return (int) Files.readAllLines(Paths.get("/proc/stat")).stream().filter(l -> l.matches("cpu\\d+ .*")).count();
	}
}
