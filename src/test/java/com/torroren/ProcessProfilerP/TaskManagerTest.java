/*
 * Runs the task manager screen against real processes of the host machine. The shadows replace
 * per-pid memory with the VmRSS from /proc/<pid>/status, and the app uid's traffic with byte
 * totals from /proc/net/dev. setUp registers this JVM as the app and a spawned sleep process as a
 * second one. Tests open the screen from the main screen's drawer and call refreshed, which
 * returns once a new TaskManagerResourceUpdater thread has run to its end, before reading rows
 * through row and cell. Helpers create CPU and loopback load, tap and swipe rows, and drive
 * ProcessSettings, whose result back hands to the screen.
 */
package com.torroren.ProcessProfilerP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The task manager (drawer entry 6) over this machine's processes: this JVM is the app's process
 * and a sleeping child is another one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { TaskManagerTest.DeviceMemory.class, TaskManagerTest.DeviceTraffic.class })
public class TaskManagerTest {

	/** The device's per-process memory: this machine's resident size of each pid. */
	@Implements(ActivityManager.class)
	public static class DeviceMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				result[i] = new Debug.MemoryInfo();
				// Worked: the status line "VmRSS:   51200 kB" splits on whitespace into "VmRSS:",
				// "51200" and "kB", so otherPss gets 51200. A pid whose file cannot be read leaves
				// that MemoryInfo unset.
				for (String line : lines("/proc/" + pids[i] + "/status"))
					if (line.startsWith("VmRSS:"))
						result[i].otherPss = Integer.parseInt(line.split("\\s+")[1]);
			}
			return result;
		}
	}

	/** The device's per-uid traffic: the app's uid is this machine's network (/proc/net/dev). */
	@Implements(TrafficStats.class)
	public static class DeviceTraffic extends ShadowTrafficStats {
		@Implementation
		protected static long getUidRxBytes(int uid) {
			// Only the app's own uid gets counts. Every other uid reads UNSUPPORTED, which the
			// sleep row shows as 0B/s.
			return uid == android.os.Process.myUid() ? netDev(0) : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return uid == android.os.Process.myUid() ? netDev(8) : TrafficStats.UNSUPPORTED;
		}

		/**
		 * After the colon, column 0 is the received byte count in the Linux /proc/net/dev format
		 * and column 8 the transmitted byte count.
		 */
		private static long netDev(int column) {
			long sum = 0;
			// Sums the column over every interface line; the two header lines contain no colon and
			// are skipped. Worked: "lo: 1000 10 0 0 0 0 0 0 2000" adds 1000 for column 0 and 2000
			// for column 8.
			for (String line : lines("/proc/net/dev"))
				if (line.contains(":"))
					sum += Long.parseLong(line.substring(line.indexOf(':') + 1).trim().split("\\s+")[column]);
			return sum;
		}
	}

	// Any read failure, such as for a process that has exited, yields an empty list, so the
	// shadows add nothing instead of throwing.
	static List<String> lines(String path) {
		try {
			return Files.readAllLines(Paths.get(path));
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	// A real child process listed as the second app; tearDown destroys it.
	private Process sleeper;
	private TaskProcessMgrActivity screen;
	// Volatile, because the load threads poll it while the test thread clears it.
	private volatile boolean busy;
	// The intent captured by openSettings, which back reuses to deliver the settings result.
	private Intent settingsIntent;

	@Before
	public void setUp() throws Exception {
		Host.fresh();
		sleeper = new ProcessBuilder("sleep", "60").start();
		// This JVM's pid, the app's package and the test process's own uid, so DeviceTraffic
		// counts traffic for this row.
		ActivityManager.RunningAppProcessInfo app = running((int) ProcessHandle.current().pid(), Host.app().getPackageName(),
				android.os.Process.myUid());
		// A uid other than myUid, so this row's traffic always reads UNSUPPORTED.
		ActivityManager.RunningAppProcessInfo other = running((int) sleeper.pid(), "sleep", 10099);
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(app, other));
		// A refresh a second (setting 0), so that the tests stay short.
		prefs().edit().putInt("refresh_interval", 0).commit();
	}

	@After
	public void tearDown() {
		// Stops the spin and writer threads from startLoad; the writer then closes the server
		// socket.
		busy = false;
		sleeper.destroy();
		Host.shutdown();
	}

	private static ActivityManager.RunningAppProcessInfo running(int pid, String name, int uid) {
		// pkgList holds the name as well; it becomes the package in the details intent and the
		// chart's extra.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[] { name });
		info.uid = uid;
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return info;
	}

	/** The screen's own settings file. */
	private static android.content.SharedPreferences prefs() {
		// A file of its own, named by prefsName, separate from Host.prefs, which holds the main
		// screen's flags.
		return Host.app().getSharedPreferences(TaskProcessMgrActivity.prefsName, Context.MODE_PRIVATE);
	}

	/** Opens the task manager from the drawer of the main screen, as the user does, and lets it refresh. */
	private TaskProcessMgrActivity open(boolean tipSeen) {
		// A btnSwipeIntro1 of 0 lets the swipe tip appear; 1 skips it.
		Host.prefs().edit().putInt("btnSwipeIntro1", tipSeen ? 1 : 0).commit();
		BigBrotherActivity main = Host.launch().get();
		MainScreenTest.drawer(main, 6);
		screen = MainScreenTest.opened(main, TaskProcessMgrActivity.class);
		refreshed();
		return screen;
	}

	/** Lets the screen go through one more refresh: a new updater thread has read the processes and the list shows it. */
	private void refreshed() {
		TaskManagerResourceUpdater cycle = screen.resourceUpdater;
		// Passes only when the updater has been replaced and the new thread has finished. After 10
		// s the assertion fails.
		assertTrue(Host.await(() -> screen.resourceUpdater != cycle && !screen.resourceUpdater.isAlive(), 10000));
		Host.run(100);
	}

	private int row(String name) {
		ListView list = screen.getListView();
		// Matches on processName, not on the shown label. -1 means the process is not listed,
		// which tests use to check hidden entries.
		for (int i = 0; i < list.getCount(); i++)
			if (((ProcessItem) list.getItemAtPosition(i)).info.processName.equals(name))
				return i;
		return -1;
	}

	private TextView cell(int position, int id) {
		ListView list = screen.getListView();
		// getChildAt counts from the first visible row, so the position is shifted by it; a row
		// scrolled out of view has no child.
		return (TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void startLoad() throws Exception {
		busy = true;
		// One spinning thread per core, so this JVM's CPU time rises while busy is set.
		for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++)
			new Thread(() -> {
				while (busy)
					Math.sqrt(Math.random());
			}).start();
		// Loopback traffic that this machine's network counters see, while the load lasts.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket peer = server.accept(); InputStream in = peer.getInputStream()) {
				byte[] buffer = new byte[65536];
				// Drains the socket so the writer does not block. read returns -1 once the writer
				// closes, which ends this thread.
				while (in.read(buffer) > 0) {
				}
			} catch (Exception ignored) {
			}
		}).start();
		new Thread(() -> {
			try (Socket socket = new Socket(server.getInetAddress(), server.getLocalPort()); OutputStream out = socket.getOutputStream()) {
				while (busy) {
					// Worked: 64 KiB every 20 ms is at most 50 writes a second, about 3.2 MB a
					// second, all of it counted in this machine's /proc/net/dev.
					out.write(new byte[65536]);
					Thread.sleep(20);
				}
				// Once busy is cleared, the writer also closes the server socket.
				server.close();
			} catch (Exception ignored) {
			}
		}).start();
	}

	@Test
	public void listShowsThisMachinesProcessesWithCpuMemoryAndNetwork() throws Exception {
		open(true);
		// Advanced mode turns on the network column and stores show_net.
		screen.findViewById(R.id.chkAdvanced).performClick();
		startLoad();
		// Waits up to 10 s for a net rate with three or more KB digits, or any MB rate, and a
		// non-zero CPU share. The wait's result is not asserted; the checks below are.
		Host.await(() -> cell(row(Host.app().getPackageName()), R.id.txt_net).getText().toString().matches("\\d{3,}KB/s|\\d+MB/s")
				&& !cell(row(Host.app().getPackageName()), R.id.txt_cpu).getText().toString().equals("0%"), 10000);
		busy = false;
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		assertTrue(prefs().getBoolean("show_net", false));
		assertEquals(View.VISIBLE, screen.networkHeader.getVisibility());
		int app = row(Host.app().getPackageName());
		int sleep = row("sleep");
		// The app's label is resolved by TaskManagerResourceUpdater; the other keeps its process name.
		assertEquals("Process Profiler", cell(app, R.id.txt_proc_name).getText().toString());
		assertEquals("sleep", cell(sleep, R.id.txt_proc_name).getText().toString());
		// The app's memory shows in MB with one decimal; the small sleep process may show whole KB
		// instead.
		assertTrue(cell(app, R.id.txt_mem).getText().toString(), cell(app, R.id.txt_mem).getText().toString().matches("\\d+\\.\\dMB"));
		assertTrue(cell(sleep, R.id.txt_mem).getText().toString().matches("\\d+(KB|\\.\\dMB)"));
		String cpu = cell(app, R.id.txt_cpu).getText().toString();
		assertTrue(cpu, cpu.matches("\\d+%") && !cpu.equals("0%"));
		// A non-zero CPU share for the app is drawn in red.
		assertEquals(Color.RED, cell(app, R.id.txt_cpu).getCurrentTextColor());
		assertEquals("0%", cell(sleep, R.id.txt_cpu).getText().toString());
		String net = cell(app, R.id.txt_net).getText().toString();
		// over 100 KB/s, shown in MB/s from 1 MB/s on
		assertTrue(net, net.matches("[1-9]\\d*MB/s")
				|| net.endsWith("KB/s") && Integer.parseInt(net.replace("KB/s", "")) > 100 && Integer.parseInt(net.replace("KB/s", "")) < 1024);
		assertEquals("0B/s", cell(sleep, R.id.txt_net).getText().toString());
	}

	@Test
	public void columnHeadersSortAndFlip() {
		open(true);
		View memory = screen.findViewById(R.id.txtHeaderMem);
		memory.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first click on the memory header sorts with sort_direction 1 and puts sleep first.
		assertEquals(0, row("sleep"));
		assertEquals(1, prefs().getInt("sort_direction", 0));
		memory.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second click on the same header flips the direction to -1 and keeps type 2, so the app
		// comes first.
		assertEquals(0, row(Host.app().getPackageName()));
		assertEquals(2, prefs().getInt("sort_order_type", 0));
		assertEquals(-1, prefs().getInt("sort_direction", 0));
		// The order holds through the next refreshes.
		refreshed();
		assertEquals(0, row(Host.app().getPackageName()));
		screen.findViewById(R.id.txtHeaderName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking another header switches sort_order_type to 0.
		assertEquals(0, prefs().getInt("sort_order_type", -1));
		assertEquals(0, row(Host.app().getPackageName()));
	}

	private void tap(String name) {
		ListView list = screen.getListView();
		int position = row(name);
		// Passes getChildAt(position) as the view, which matches the row only while the list is
		// not scrolled.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapMenuRunsDetailsChartKillAndIgnoreWithConfirmation() {
		open(true);
		tap("sleep");
		// Menu item 0 opens the app details settings for the row's package.
		shadowOf(dialog()).clickOnItem(0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:sleep", details.getDataString());
		tap("sleep");
		// Item 2 starts the real-time chart with the row's pid and name as extras.
		shadowOf(dialog()).clickOnItem(2);
		Intent chart = shadowOf(screen).getNextStartedActivity();
		assertEquals(RealTimeProcessChartActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals((int) sleeper.pid(), chart.getIntExtra("process_id", 0));
		assertEquals("sleep", chart.getStringExtra("process_package2"));
		// Ending asks first; "don't show again" only stores the answer.
		tap("sleep");
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(screen.getString(R.string.killwarning), shadowOf(dialog()).getMessage().toString());
		// Neutral only stores the choice, so the next end request kills without asking.
		MainScreenTest.click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ShadowProcess.wasKilled((int) sleeper.pid()));
		tap("sleep");
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(ShadowProcess.wasKilled((int) sleeper.pid()));
		// The kill toast names the pid.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("pid:" + sleeper.pid()));
		// Ignoring asks with its own question; OK ignores.
		tap("sleep");
		shadowOf(dialog()).clickOnItem(3);
		assertEquals(screen.getString(R.string.ignorewarning), shadowOf(dialog()).getMessage().toString());
		MainScreenTest.click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("sleep"), screen.ignoreList);
	}

	private void swipe(String name, int dx) {
		ListView list = screen.getListView();
		View child = list.getChildAt(row(name) - list.getFirstVisiblePosition());
		int[] at = new int[2];
		child.getLocationOnScreen(at);
		// The touch starts at the row's centre in screen coordinates.
		float x = at[0] + child.getWidth() / 2f, y = at[1] + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Worked: a dx of -500 moves -50 px every 20 ms for 200 ms and lifts at 220 ms, a fast 500
		// px fling.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void swipeLeftEndsAndSwipeRightIgnoresAfterAsking() {
		open(true);
		swipe("sleep", -500);
		assertEquals(screen.getString(R.string.killwarning), shadowOf(dialog()).getMessage().toString());
		// The list is reordered while the question is up; OK still ends the swiped process.
		screen.findViewById(R.id.txtHeaderName).performClick();
		screen.findViewById(R.id.txtHeaderName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, row("sleep"));
		MainScreenTest.click(dialog(), DialogInterface.BUTTON_POSITIVE);
		// OK ends the process that was swiped, not whichever row now holds its old position; this
		// JVM is not killed.
		assertTrue(ShadowProcess.wasKilled((int) sleeper.pid()));
		assertFalse(ShadowProcess.wasKilled((int) ProcessHandle.current().pid()));
		refreshed();
		// The process list set in setUp is unchanged, so sleep is listed again after its kill.
		swipe("sleep", 500);
		assertEquals(screen.getString(R.string.ignorewarning), shadowOf(dialog()).getMessage().toString());
		MainScreenTest.click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("sleep"), screen.ignoreList);
		refreshed();
		// Ignored processes are dropped at the next refresh.
		assertEquals(-1, row("sleep"));
	}

	/** Opens ProcessSettings from the options menu, as the user does. */
	private TaskProcessMgrActivity.ProcessSettings openSettings() {
		// Menu item id 1 starts ProcessSettings for a result.
		assertTrue(shadowOf(screen).clickMenuItem(1));
		settingsIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(TaskProcessMgrActivity.ProcessSettings.class.getName(), settingsIntent.getComponent().getClassName());
		return Robolectric.buildActivity(TaskProcessMgrActivity.ProcessSettings.class, settingsIntent).setup().get();
	}

	private static void choose(TaskProcessMgrActivity.ProcessSettings settings, int preference, int item) {
		// preference is a row position in the settings list; item is the entry in the dialog that
		// row opens.
		shadowOf(settings.getListView()).performItemClick(preference);
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back(TaskProcessMgrActivity.ProcessSettings settings) {
		settings.finish();
		// Hands the screen the code and intent the settings screen set before finishing.
		shadowOf(screen).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsAreStoredInTheScreensFileAndReadBack() {
		open(true);
		TaskProcessMgrActivity.ProcessSettings settings = openSettings();
		choose(settings, 0, 1); // refresh every 2 s
		choose(settings, 1, 3); // sort by CPU
		choose(settings, 2, 1); // descending
		choose(settings, 3, 3); // a tap opens the real-time chart
		assertEquals(screen.getResources().getStringArray(R.array.task_sort_order)[3],
				settings.findPreference("sort_order_type").getSummary().toString());
		// A checkbox row toggles on a click, with no dialog.
		shadowOf(settings.getListView()).performItemClick(7); // CPU column off
		back(settings);
		assertEquals(1, PrefsHelper.getIntPreference(screen, TaskProcessMgrActivity.prefsName, "refresh_interval", 2));
		assertEquals(3, PrefsHelper.getIntPreference(screen, TaskProcessMgrActivity.prefsName, "sort_order_type", 0));
		// Descending is stored as -1.
		assertEquals(-1, PrefsHelper.getIntPreference(screen, TaskProcessMgrActivity.prefsName, "sort_direction", 1));
		assertFalse(PrefsHelper.getPrefBoolean(screen, TaskProcessMgrActivity.prefsName, "show_cpu"));
		// The next refresh comes 2 s later, the CPU column is hidden and a tap opens the chart.
		TaskManagerResourceUpdater cycle = screen.resourceUpdater;
		// 1900 ms is short of the 2 s interval, so the same updater must still be current; the
		// next 200 ms passes the interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(cycle == screen.resourceUpdater);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(cycle != screen.resourceUpdater);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtHeaderCpu).getVisibility());
		assertEquals(View.INVISIBLE, cell(0, R.id.txt_cpu).getVisibility());
		tap("sleep");
		assertEquals(RealTimeProcessChartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ignoredProcessesHideUntilRemovedFromTheList() {
		open(true);
		// A btnIgnoreTask2 of 1 skips the ignore question, so the swipe ignores at once.
		Host.prefs().edit().putInt("btnIgnoreTask2", 1).commit();
		swipe("sleep", 500);
		refreshed();
		assertEquals(-1, row("sleep"));
		// The ignore list is stored as a string set in the screen's own file.
		assertTrue(prefs().getStringSet("ignore_list", null).contains("sleep"));
		// Shown marked instead of hidden.
		TaskProcessMgrActivity.ProcessSettings settings = openSettings();
		// Setting 4, entry 1, keeps ignored processes listed but marks their names with " ~".
		choose(settings, 4, 1);
		back(settings);
		refreshed();
		assertEquals("sleep ~", cell(row("sleep"), R.id.txt_proc_name).getText().toString());
		settings = openSettings();
		assertEquals("sleep", settings.findPreference("ignore_list").getSummary().toString());
		shadowOf(settings.getListView()).performItemClick(5);
		AlertDialog remove = dialog();
		// With nothing ticked, OK only shows a toast; the same dialog is still used for the tick
		// that follows.
		MainScreenTest.click(remove, DialogInterface.BUTTON_POSITIVE); // nothing ticked
		assertEquals(screen.getString(R.string.no_item_remove), ShadowToast.getTextOfLatestToast());
		shadowOf(remove).clickOnItem(0);
		MainScreenTest.click(remove, DialogInterface.BUTTON_POSITIVE);
		back(settings);
		refreshed();
		assertTrue(screen.ignoreList.isEmpty());
		// Removing empties both the in-memory list and the stored set, and the name loses its
		// mark.
		assertTrue(prefs().getStringSet("ignore_list", null).isEmpty());
		assertEquals("sleep", cell(row("sleep"), R.id.txt_proc_name).getText().toString());
	}

	@Test
	public void swipeTipShowsUntilDismissedForGood() {
		open(false);
		AlertDialog tip = dialog();
		assertEquals(screen.getString(R.string.swipeinformation), shadowOf(tip).getMessage().toString());
		MainScreenTest.click(tip, DialogInterface.BUTTON_NEUTRAL); // close: shown again next time
		assertEquals(0, Host.prefs().getInt("btnSwipeIntro1", 0));
		// A new screen shows the tip again because the stored choice is still 0.
		screen = Robolectric.buildActivity(TaskProcessMgrActivity.class).setup().get();
		assertTrue(dialog() != tip && dialog().isShowing());
		MainScreenTest.click(dialog(), DialogInterface.BUTTON_NEGATIVE); // don't show again
		assertEquals(1, Host.prefs().getInt("btnSwipeIntro1", 0));
		AlertDialog last = dialog();
		screen = Robolectric.buildActivity(TaskProcessMgrActivity.class).setup().get();
		// Once 1 is stored, a new screen opens no dialog, so the latest dialog is still the old
		// one.
		assertTrue(dialog() == last);
	}
}
