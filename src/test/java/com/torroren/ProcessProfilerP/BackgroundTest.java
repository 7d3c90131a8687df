package com.torroren.ProcessProfilerP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.torroren.ProcessProfilerP.power.AppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The threads, alarms and receivers that work in the background, each started where the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundTest {

	@Before
	public void setUp() {
		fresh();
	}

	@After
	public void tearDown() {
		Host.shutdown();
		settle();
	}

	/** Job 7: the battery logger writes an AUTO battery and CPU row every interval and keeps only the newest. */
	@Test
	public void batteryHistoryKeepsItsLimit() {
		BigBrotherActivity.shortTimeoutMs = 200;
		BigBrotherActivity.maxAutoSamples = 3;
		launch();
		String battery = "select count(*) from torroren_battery where set_name='AUTO'";
		String cpu = "select count(*) from torroren_cputemp where set_name='AUTO'";
		assertTrue(await(() -> count("select max(_id) from torroren_cputemp") > 4 && count(battery) == 3 && count(cpu) == 3
				&& count(battery + " and level=76 and temperature=312 and voltage=3900 and health='Good Condition'"
						+ " and charging='Discharging(Unknown)'") == 3
				&& count(cpu + " and cpu_usage between 0 and 100") == 3, 8000));
	}

	/**
	 * Job 8: the media auto-kill runs while its setting is on; the settings screen turns it off
	 * (message 55) and on again (56).
	 */
	@Test
	public void mediaAutoKillFollowsItsSetting() {
		ActivityManager.RunningAppProcessInfo media = new ActivityManager.RunningAppProcessInfo("android.process.media", 4242, null);
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(media));
		prefs().edit().putBoolean("chkAutoKillMediaProcess", true).commit();
		BigBrotherActivity activity = launch();
		assertTrue(await(() -> ShadowProcess.wasKilled(4242), 2000));

		settings(activity, "chkAutoKillMediaProcess", false);
		Thread killer = CPULoggerService.autoKiller;
		assertTrue(await(() -> !killer.isAlive(), 2000));
		ShadowProcess.clearKilledProcesses();

		settings(activity, "chkAutoKillMediaProcess", true);
		assertTrue(await(() -> ShadowProcess.wasKilled(4242), 2000));
		assertTrue(CPULoggerService.autoKiller.isAlive());
	}

	/**
	 * Job 8: while the service lives, its watchdog brings back the scheduler that stopped itself
	 * when its time came; after Exit nothing comes back.
	 */
	@Test
	public void watchdogRestartsWorkersWhileTheServiceLives() {
		Calendar now = minute();
		SharedPreferences.Editor schedule = prefs().edit().putBoolean("scheduler_enabled", true)
				.putInt("scheduler_hour", now.get(Calendar.HOUR_OF_DAY)).putInt("scheduler_minute", now.get(Calendar.MINUTE));
		for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" }) {
			schedule.putBoolean("scheduler_" + day, true);
		}
		schedule.putBoolean("chkAutoKillMediaProcess", true).commit();
		BigBrotherActivity.longTimeoutMs = 100;
		BigBrotherActivity activity = launch();
		assertTrue(await(() -> ProcessSampler2.capturing, 3000));
		Thread matched = CPULoggerService.scheduler;
		assertTrue(await(() -> CPULoggerService.scheduler != matched, 3000));

		shadowOf(activity).clickMenuItem(R.id.exit);
		Host.run(300);
		assertNull(Host.service(CPULoggerService.class));
		Thread last = CPULoggerService.scheduler;
		int rows = count("select count(*) from torroren_battery");
		Host.run(1500);
		assertSame(last, CPULoggerService.scheduler);
		assertFalse(CPULoggerService.autoKiller.isAlive());
		assertFalse(BatteryLoggerThread.running);
		assertEquals(rows, count("select count(*) from torroren_battery"));
	}

	/** Job 8: the service's notification goes away when the settings turn notifications off, and comes back on. */
	@Test
	public void notificationsFollowTheirSetting() {
		BigBrotherActivity activity = launch();
		assertNotNull(notificationText());
		settings(activity, "checkNotifications", false);
		assertNull(notificationText());
		settings(activity, "checkNotifications", true);
		assertNotNull(notificationText());
	}

	/** Job 9: BOOT_COMPLETED starts the capture service when the app is set to start with the device. */
	@Test
	public void bootStartsTheServiceWhenAutoStartIsOn() {
		prefs().edit().putBoolean("checkAutoStartApp", true).commit();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.run(500);
		assertNotNull(Host.service(CPULoggerService.class));
		assertNotNull(notificationText());
		assertTrue(await(() -> count("select count(*) from torroren_battery where set_name='AUTO'") == 1, 3000));
	}

	/**
	 * Job 11: the live screen binds LiveService, which samples CPU (total and per core), clock,
	 * memory and network every second on its own thread: the main looper's five seconds pass
	 * without waiting for the samples.
	 */
	@Test
	public void liveServiceSamplesOffTheMainThread() {
		BigBrotherActivity activity = launch();
		activity.findViewById(R.id.btnLive).performClick();
		Intent live = shadowOf(activity).getNextStartedActivityForResult().intent;
		Robolectric.buildActivity(LiveActivity.class, live).setup();
		assertNotNull(Host.service(LiveService.class));
		long start = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(System.currentTimeMillis() - start < 1500);
		assertTrue(await(() -> LiveService.memValues.size() >= 3, 5000));
		int total = SystemInfo.getTotalMemoryMb(Host.app());
		GraphViewData used = (GraphViewData) LiveService.memValues.get(0);
		assertTrue(used.getY() > 0 && used.getY() < total);
		assertEquals(Runtime.getRuntime().availableProcessors(), LiveService.cpuCoreData.length);
		assertTrue(LiveService.cpuCoreData[0].size() >= 3);
		assertTrue(LiveService.frequencyData.size() >= 3 && LiveService.rxData.size() >= 3 && LiveService.txData.size() >= 3);
	}

	/** Opens the settings from the options menu and comes back with this setting changed. */
	static void settings(BigBrotherActivity activity, String key, boolean value) {
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		prefs().edit().putBoolean(key, value).commit();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		Host.run(300);
	}

	/**
	 * A new app process: the statics the app keeps per process at their first values, the database
	 * of this test's app, the host booted, and this version's release notes already seen.
	 */
	static void fresh() {
		settle();
		Object db = ReflectionHelpers.getStaticField(ProfilerDatabase.class, "database");
		if (db != null) {
			((android.database.sqlite.SQLiteDatabase) db).close();
		}
		ReflectionHelpers.setStaticField(ProfilerDatabase.class, "database", null);
		ReflectionHelpers.setStaticField(ProfilerDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(AppService.class, "receiverRegistered", false);
		ReflectionHelpers.setStaticField(AppService.class, "batteryChanged", false);
		ReflectionHelpers.setStaticField(AppService.class, "lastSnapshot", null);
		CPULoggerService.ready = false;
		CPULoggerService.clients.clear();
		ProcessSampler2.capturing = false;
		ProcessSampler2.finished = false;
		CPULoggerService.scheduler = null;
		CPULoggerService.autoKiller = null;
		SchedulerThread.started = false;
		SchedulerThread.looping = true;
		ProcessMonitorThread.monitoring = false;
		BigBrotherActivity.longTimeoutMs = 120000;
		BigBrotherActivity.shortTimeoutMs = 180000;
		BigBrotherActivity.maxAutoSamples = 4800;
		BigBrotherActivity.notificationsEnabled = true;
		BigBrotherActivity.snapshotMode = BigBrotherActivity.snapshotOffValue;
		Host.boot(76, 312);
		prefs().edit().putInt("release_notes", DeviceUtils.getVersionCode(Host.app())).commit();
	}

	/** Now, within a minute that has at least ten seconds left. */
	static Calendar minute() {
		if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
			try {
				Thread.sleep(11000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return Calendar.getInstance();
	}

	/** Waits for the app's worker threads, stopped with their services, to finish their pass. */
	static void settle() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.torroren.ProcessProfilerP.")) {
				try {
					t.join(3000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	/** Opens the launcher screen, which starts and binds the capture service. */
	static BigBrotherActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(Host.app(), BigBrotherActivity.class));
		BigBrotherActivity activity = Robolectric.buildActivity(BigBrotherActivity.class, launcher).setup().get();
		Host.run(500);
		return activity;
	}

	/** Lets the app work until the condition holds or the time is up; says whether it holds. */
	static boolean await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Host.run(100);
		}
		return true;
	}

	static int count(String sql) {
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.openWritable();
		return ProfilerDatabase.countRows(sql);
	}

	static String first(String sql) {
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.openWritable();
		return ProfilerDatabase.queryFirstString(sql);
	}

	/** The status line drawn over the main screen's progress bar. */
	static String status(BigBrotherActivity activity) {
		return ReflectionHelpers.getField(activity.progressBar, "text");
	}

	/** The text of the service's ongoing notification, or null when none shows. */
	static String notificationText() {
		Notification n = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
