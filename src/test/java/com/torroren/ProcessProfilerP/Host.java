/*
 * Gives Robolectric tests a device host whose state is the static services map: create adds one
 * controller per service class, while serve, reap and shutdown destroy and remove them, and
 * listRunning copies every change into the ActivityManager's running list. boot registers lazy
 * binders and feeds battery, storage and memory figures taken from the build machine. Tests call
 * fresh before each test, drive the app with launch, run or await, which pump started and stopped
 * services and the main looper, and call shutdown afterwards.
 */
package com.torroren.ProcessProfilerP;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.power.AppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android does and Robolectric leaves to the caller: it sends the sticky
 * battery broadcast, creates the app's services when they are started or bound (the binder handed
 * to a client creates its service on first use, as the system would before onServiceConnected),
 * lists them as running, stops them when asked, and runs the main looper while background threads
 * work. It also starts each test as a new app process would ({@link #fresh}) and opens the
 * launcher screen ({@link #launch}).
 */
public final class Host {
	/**
	 * One controller per service class, so a second start or bind of the same class reaches the
	 * service already created. The map is static, so it outlives a test until boot or shutdown
	 * clears it.
	 */
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Hosts the app's bindable services and sends the battery state; call before starting a screen. */
	public static void boot(int level, int temperatureTenths) {
		// Drops controllers without destroying them; destroying the last test's services is left
		// to shutdown in its teardown.
		services.clear();
		// A screen's bindService for either class gets a binder at once, but the service itself is
		// only created when the client asks that binder for its interface.
		hostBinding(CPULoggerService.class);
		hostBinding(LiveService.class);
		// The level is a percentage because the broadcast's scale is 100. The temperature is in
		// tenths of a degree, so fresh's 312 means 31.2 degrees.
		battery(level, temperatureTenths, BatteryManager.BATTERY_STATUS_DISCHARGING);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage(Environment.getDataDirectory());
		storage(Environment.getExternalStorageDirectory());
		memory();
	}

	/** This machine's file system, as the device's StatFs would see it. */
	private static void storage(File dir) {
		// Figures come from the file system that holds the JVM's temporary directory.
		File real = new File(System.getProperty("java.io.tmpdir"));
		// Each figure is bytes divided by the shadow's block size and cut to an int. For example,
		// with 4096-byte blocks, 8 GiB of free space registers as 2097152 blocks.
		ShadowStatFs.registerStats(dir, (int) (real.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (real.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (real.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
	}

	/** This machine's memory (/proc/meminfo), as the device's ActivityManager would report it. */
	private static void memory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Reads Linux's meminfo; where it can't be read, boot fails with IllegalStateException.
		try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = in.readLine()) != null) {
				// A line such as "MemTotal:  16384000 kB" splits into the label, the number of kB
				// and the unit, so f[1] times 1024 gives bytes.
				String[] f = line.split("\\s+");
				if (f[0].equals("MemTotal:")) {
					info.totalMem = Long.parseLong(f[1]) * 1024;
				} else if (f[0].equals("MemAvailable:")) {
					info.availMem = Long.parseLong(f[1]) * 1024;
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The threshold is 5% of total memory: with 16 GiB total, lowMemory is true once available
		// memory drops below about 0.8 GiB.
		info.threshold = info.totalMem / 20;
		info.lowMemory = info.availMem < info.threshold;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	/** Sends the sticky ACTION_BATTERY_CHANGED as the system does. */
	public static void battery(int level, int temperatureTenths, int status) {
		// The voltage is in millivolts, and a plugged value of 0 reports the device as running on
		// its battery.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		// Sticky, so a receiver registered after this call still receives the last state at
		// registration.
		app().sendStickyBroadcast(battery);
	}

	private static void hostBinding(final Class<? extends Service> cls) {
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), cls), new ComponentName(app(), cls), new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				// Each query goes through create, which builds the service only once, then calls
				// onBind again with a new intent and returns its binder's local interface for the
				// descriptor.
				return create(cls, new Intent(app(), cls)).get().onBind(new Intent(app(), cls)).queryLocalInterface(descriptor);
			}
		});
	}

	/** Creates the service of this class once, and lists it as running. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> ServiceController<T> create(Class<T> cls, Intent intent) {
		// The cast holds because create and serve only store, under each class, a controller built
		// for that same class.
		ServiceController<T> controller = (ServiceController<T>) services.get(cls);
		if (controller == null) {
			// create() runs only onCreate; onStartCommand is left to serve and onBind to the
			// binder from hostBinding.
			controller = Robolectric.buildService(cls, intent).create();
			services.put(cls, controller);
			// The whole running list is rebuilt after each change to the map.
			listRunning();
		}
		return controller;
	}

	private static void listRunning() {
		// The list follows HashMap key order, not the order in which services were created.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Class<?> cls : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), cls);
			running.add(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** Starts and stops the services that the app asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static void serve() {
		Intent intent;
		// Drains every startService the app made since the last drain. A class already running
		// gets another onStartCommand without a new onCreate, and every start passes flags 0 and
		// start id 1.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				create(cls, intent).withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				// The intent names a class that isn't on the test classpath, so the test fails.
				throw new IllegalStateException(e);
			}
		}
		// Stops are handled after all starts of this pass, so a start followed by a stop ends with
		// the service destroyed. A stop for a class the host never created is ignored.
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			// Iterates over a copy because the matching key is removed from the map inside the
			// loop.
			for (Class<?> cls : new ArrayList<>(services.keySet())) {
				if (cls.getName().equals(intent.getComponent().getClassName())) {
					services.remove(cls).destroy();
					listRunning();
				}
			}
		}
	}

	/** The service of this class, if the host has created it. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls);
		// Unlike create, this never builds a service and returns null for one the host has not
		// created.
		return controller == null ? null : (T) controller.get();
	}

	/** Lets background threads work for about this long, serving services and running the main looper. */
	public static void run(long millis) {
		// The deadline is wall-clock time. Each pass serves, advances the main looper's clock by
		// 50 ms and runs what falls due, then sleeps 20 ms of real time so background threads can
		// progress. The do-while runs at least one pass even for millis of 0.
		long end = System.currentTimeMillis() + millis;
		do {
			serve();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; later sleeps then return at once, and the loop
				// still ends only when the deadline passes.
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		// A last pass handles requests and tasks posted during the final sleep, without advancing
		// the clock further.
		serve();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys the services the host created, so that their threads and timers end. */
	public static void shutdown() {
		// A failing onDestroy is swallowed so the remaining services are still destroyed, and the
		// map is cleared in any case.
		for (ServiceController<? extends Service> controller : services.values()) {
			try {
				controller.destroy();
			} catch (RuntimeException ignored) {
			}
		}
		services.clear();
	}

	/** Destroys the services that stopped themselves (an IntentService when its work is done), as the system does. */
	public static void reap() {
		for (Class<?> cls : new ArrayList<>(services.keySet())) {
			org.robolectric.shadows.ShadowService service = shadowOf(services.get(cls).get());
			// A service counts as finished if it called either form of stopSelf. Nothing calls
			// reap automatically, so a test has to call it.
			if (service.isStoppedBySelf() || service.getStopSelfId() != 0) {
				services.remove(cls).destroy();
				listRunning();
			}
		}
	}

	/** The app's default preferences. */
	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * A new app process for each test: the last test's app threads ended, the app's statics that
	 * tests touch back at their first values (the database closed and forgotten), the host booted.
	 */
	public static void fresh() {
		// Old threads are waited for first, so they cannot write into statics after those statics
		// have been reset below.
		settle();
		// Private statics are read and written by field name, so renaming any of these fields
		// makes this fail at run time.
		SQLiteDatabase db = ReflectionHelpers.getStaticField(ProfilerDatabase.class, "database");
		if (db != null) {
			// The old connection is closed before the field is cleared, so no open handle is lost.
			db.close();
		}
		for (String name : new String[] {"database", "instance", "appContext"}) {
			ReflectionHelpers.setStaticField(ProfilerDatabase.class, name, null);
		}
		ReflectionHelpers.setStaticField(AppService.class, "receiverRegistered", false);
		ReflectionHelpers.setStaticField(AppService.class, "batteryChanged", false);
		ReflectionHelpers.setStaticField(AppService.class, "lastSnapshot", null);
		// These literals are the fields' first values and must be kept in step with the fields'
		// declarations.
		BigBrotherActivity.isLimitedVersion = false;
		BigBrotherActivity.sdcardPath = null;
		BigBrotherActivity.longTimeoutMs = 120000;
		BigBrotherActivity.batteryLogIntervalMs = 180000;
		BigBrotherActivity.maxAutoSamples = 4800;
		BigBrotherActivity.recordingTimeMs = 8000;
		BigBrotherActivity.captureIntervalMin = BigBrotherActivity.defaultCaptureInterval;
		BigBrotherActivity.notificationsEnabled = true;
		BigBrotherActivity.snapshotMode = BigBrotherActivity.snapshotOffValue;
		CPULoggerService.ready = false;
		CPULoggerService.clients.clear();
		CPULoggerService.scheduler = null;
		CPULoggerService.autoKiller = null;
		CaptureSampler.capturing = false;
		CaptureSampler.finished = false;
		ProcessSampler.started = false;
		SchedulerThread.started = false;
		// The loop flags start true while the started flags start false, so each reset thread can
		// run again.
		SchedulerThread.looping = true;
		ProcessMonitorThread.monitoring = false;
		ProcessMonitorThread.running = true;
		TaskProcessMgrActivity.nameSortFlipped = false;
		TaskProcessMgrActivity.memorySortFlipped = false;
		TaskProcessMgrActivity.cpuSortFlipped = false;
		// Boot comes last, with 76% battery and 31.2 degrees, once all statics are back at their
		// first values.
		boot(76, 312);
	}

	/** Waits for the app's worker threads, stopped with their services, to finish their pass. */
	public static void settle() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches only threads whose own class, including anonymous subclasses, lives in the
			// app's package; a plain Thread running an app Runnable is not waited for. Each thread
			// gets up to 3 s, and one that is still alive after that is left running without
			// failing.
			if (t.getClass().getName().startsWith("com.torroren.ProcessProfilerP.")) {
				try {
					t.join(3000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Opens the launcher screen as Android starts it; the screen starts and binds the capture service. */
	public static ActivityController<BigBrotherActivity> launch() {
		// The intent matches the one Android sends from the launcher, so the screen sees
		// ACTION_MAIN with the LAUNCHER category.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app(), BigBrotherActivity.class));
		ActivityController<BigBrotherActivity> controller = Robolectric.buildActivity(BigBrotherActivity.class, launcher).setup();
		// Gives the service the screen started 300 ms to be created, started and bound.
		run(300);
		return controller;
	}

	/** Lets the app work until the condition holds or the time is up; says whether it holds. */
	public static boolean await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// If the condition already holds, returns true without pumping anything.
		while (!condition.getAsBoolean()) {
			// The deadline is only checked between 100 ms runs, so a wait can run up to about one
			// run past it.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(100);
		}
		return true;
	}
}
