/*
 * Each test starts from fresh(), which also marks this version's release notes as seen, and
 * tearDown shuts the host down. Tests set static timing fields or shared preferences before
 * launching, then wait with Host.await and check what the background code stored in the database,
 * killed or posted. settings imitates a round trip through the settings screen, and minute keeps a
 * scheduled time inside the current minute.
 */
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.util.Calendar;
import java.util.Collections;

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
	}

	/** Battery history: the battery logger writes an AUTO battery and CPU row every interval and keeps only the newest. */
	@Test
	public void batteryHistoryKeepsItsLimit() {
		// A short interval and a limit of 3 let pruning show up within the 8-second wait.
		BigBrotherActivity.batteryLogIntervalMs = 200;
		BigBrotherActivity.maxAutoSamples = 3;
		Host.launch().get();
		String battery = "select count(*) from torroren_battery where set_name='AUTO'";
		String cpu = "select count(*) from torroren_cputemp where set_name='AUTO'";
		// max(_id) above 4 with only 3 AUTO rows left in each table shows that older rows were
		// removed. Every kept row must also match the fixed values in the query and show a CPU
		// usage from 0 to 100.
		assertTrue(Host.await(() -> count("select max(_id) from torroren_cputemp") > 4 && count(battery) == 3 && count(cpu) == 3
				&& count(battery + " and level=76 and temperature=312 and voltage=3900 and health='Good Condition'"
						+ " and charging='Discharging(Unknown)'") == 3
				&& count(cpu + " and cpu_usage between 0 and 100") == 3, 8000));
	}

	/** Battery history: the service's logger, stopped right after it starts, before its thread runs, ends. */
	@Test
	public void batteryLoggerStoppedAtOnceEnds() throws InterruptedException {
		BigBrotherActivity.batteryLogIntervalMs = 100;
		// stopLogging is called before the new thread has had a chance to run; after joining for
		// up to 3 seconds the thread must be dead, so an early stop must not be lost.
		BatteryLoggerThread logger = new BatteryLoggerThread(Host.app(), null);
		logger.startLogging();
		logger.stopLogging();
		logger.join(3000);
		assertFalse(logger.isAlive());
	}

	/**
	 * Media auto-kill: it runs while its setting is on; the settings screen turns it off
	 * (message 55) and on again (56).
	 */
	@Test
	public void mediaAutoKillFollowsItsSetting() {
		// The shadow ActivityManager reports only this process with pid 4242, so a kill of that
		// pid shows the auto-killer ran.
		ActivityManager.RunningAppProcessInfo media = new ActivityManager.RunningAppProcessInfo("android.process.media", 4242, null);
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(media));
		Host.prefs().edit().putBoolean("chkAutoKillMediaProcess", true).commit();
		BigBrotherActivity activity = Host.launch().get();
		assertTrue(Host.await(() -> ShadowProcess.wasKilled(4242), 10000));

		settings(activity, "chkAutoKillMediaProcess", false);
		// The current thread is saved so the wait checks that this very thread ends, even if the
		// field is later replaced.
		Thread killer = CPULoggerService.autoKiller;
		assertTrue(Host.await(() -> !killer.isAlive(), 10000));
		// Clears the recorded kills, so the next wasKilled check sees only kills made after the
		// setting is turned back on.
		ShadowProcess.clearKilledProcesses();

		settings(activity, "chkAutoKillMediaProcess", true);
		assertTrue(Host.await(() -> ShadowProcess.wasKilled(4242), 10000));
		assertTrue(CPULoggerService.autoKiller.isAlive());
	}

	/**
	 * Watchdog: while the service lives, its watchdog brings back the scheduler that stopped itself
	 * when its time came; after Exit nothing comes back.
	 */
	@Test
	public void watchdogRestartsWorkersWhileTheServiceLives() {
		// minute() leaves at least 15 seconds, so the hour and minute stored below still match the
		// clock when the schedule is checked.
		Calendar now = minute();
		SharedPreferences.Editor schedule = Host.prefs().edit().putBoolean("scheduler_enabled", true)
				.putInt("scheduler_hour", now.get(Calendar.HOUR_OF_DAY)).putInt("scheduler_minute", now.get(Calendar.MINUTE));
		for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" }) {
			schedule.putBoolean("scheduler_" + day, true);
		}
		schedule.putBoolean("chkAutoKillMediaProcess", true).commit();
		BigBrotherActivity.longTimeoutMs = 100;
		BigBrotherActivity activity = Host.launch().get();
		assertTrue(Host.await(() -> CaptureSampler.capturing, 10000));
		Thread matched = CPULoggerService.scheduler;
		// The scheduler field pointing to a different thread is taken as the watchdog having
		// started a new one.
		assertTrue(Host.await(() -> CPULoggerService.scheduler != matched, 10000));

		shadowOf(activity).clickMenuItem(R.id.exit);
		Host.run(300);
		assertNull(Host.service(CPULoggerService.class));
		// After Exit the service is gone; the scheduler, the row count and the thread flags are
		// sampled now and checked again after 1.5 more seconds, so any restart or further logging
		// would show.
		Thread last = CPULoggerService.scheduler;
		int rows = count("select count(*) from torroren_battery");
		Host.run(1500);
		assertSame(last, CPULoggerService.scheduler);
		assertFalse(CPULoggerService.autoKiller.isAlive());
		assertFalse(BatteryLoggerThread.running);
		assertEquals(rows, count("select count(*) from torroren_battery"));
	}

	/** Notification: the service's notification goes away when the settings turn notifications off, and comes back on. */
	@Test
	public void notificationsFollowTheirSetting() {
		BigBrotherActivity activity = Host.launch().get();
		assertNotNull(notificationText());
		settings(activity, "checkNotifications", false);
		assertNull(notificationText());
		settings(activity, "checkNotifications", true);
		assertNotNull(notificationText());
	}

	/** Boot: BOOT_COMPLETED starts the capture service when the app is set to start with the device. */
	@Test
	public void bootStartsTheServiceWhenAutoStartIsOn() {
		Host.prefs().edit().putBoolean("checkAutoStartApp", true).commit();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.run(500);
		assertNotNull(Host.service(CPULoggerService.class));
		assertNotNull(notificationText());
		// Within 10 seconds exactly one AUTO battery row must exist, showing the boot-started
		// service began logging.
		assertTrue(Host.await(() -> count("select count(*) from torroren_battery where set_name='AUTO'") == 1, 10000));
	}

	/** Opens the settings from the options menu and comes back with this setting changed. */
	static void settings(BigBrotherActivity activity, String key, boolean value) {
		// Only the stored value changes; the settings screen itself is never driven. The activity
		// then gets RESULT_CANCELED for the request it started, and Host.run(300) follows before
		// the caller checks anything.
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Host.prefs().edit().putBoolean(key, value).commit();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		Host.run(300);
	}

	/** A new app process whose release notes of this version were already seen. */
	static void fresh() {
		Host.fresh();
		Host.prefs().edit().putInt("release_notes", DeviceUtils.getVersionCode(Host.app())).commit();
	}

	/** Now, in a minute that has at least fifteen seconds left. */
	static Calendar minute() {
		// When 45 or more seconds of the minute have passed, sleeps (61 - second) seconds into the
		// next minute: at second 50 it sleeps 11 seconds and wakes near second 1. An interrupt
		// becomes an IllegalStateException.
		int second = Calendar.getInstance().get(Calendar.SECOND);
		if (second >= 45) {
			try {
				Thread.sleep((61 - second) * 1000L);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return Calendar.getInstance();
	}

	static int count(String sql) {
		// Gets the database instance for the app and opens it for writing, in that order, before
		// passing the SQL to ProfilerDatabase; first does the same.
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.openWritable();
		return ProfilerDatabase.countRows(sql);
	}

	static String first(String sql) {
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.openWritable();
		return ProfilerDatabase.queryFirstString(sql);
	}

	/** The text of the service's ongoing notification, or null when none shows. */
	static String notificationText() {
		// Only notification id 2 is looked up, so one posted under another id counts as none. A
		// notification without text yields the string "null" through String.valueOf, not null.
		Notification n = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
