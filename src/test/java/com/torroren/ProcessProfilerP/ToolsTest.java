/*
 * Drives the app's tool screens under Robolectric: each test launches the main screen through
 * Host, opens a tool from a button, drawer entry or menu, and checks its rows, dialogs, exports
 * and saved preferences against what the host machine reports. Host.fresh resets state before
 * every test, and tearDown shuts Host down. Live figures, from a spawned python process and from
 * df, are read alongside the screen so both see the same data. The static helpers turn list rows
 * and dialogs into plain values that can be compared.
 */
package com.torroren.ProcessProfilerP;

import static com.torroren.ProcessProfilerP.MainScreenTest.contextItem;
import static com.torroren.ProcessProfilerP.MainScreenTest.drawer;
import static com.torroren.ProcessProfilerP.MainScreenTest.opened;
import static com.torroren.ProcessProfilerP.RecordingsTest.file;
import static com.torroren.ProcessProfilerP.RecordingsTest.row;
import static com.torroren.ProcessProfilerP.RecordingsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torroren.ProcessProfilerP.data.CpuSample;
import com.torroren.ProcessProfilerP.data.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The tool screens reached from the main screen: realtime list, storage, device report, scheduler, about. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolsTest {
	@Before
	public void setUp() {
		Host.fresh();
	}

	@After
	public void tearDown() {
		// The device-report test sets these proxy properties; clearing them here also clears them
		// when that test fails, so later tests are not sent to its closed socket.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Host.shutdown();
	}

	static String message(Dialog d) {
		// Gathers every text on the dialog's decor view through texts, so the check finds the
		// message whichever view the dialog puts it in.
		return texts(d.getWindow().getDecorView());
	}

	// ---- realtime process list ----

	/** The position of the process with this pid in the realtime list, or -1. */
	static int find(ListView lv, String pid) {
		// Linear scan comparing pids as strings; the -1 for an absent pid is what the await polls
		// in the realtime test rely on.
		for (int i = 0; i < lv.getCount(); i++) {
			if (((CpuSample) lv.getItemAtPosition(i)).getPid().equals(pid)) {
				return i;
			}
		}
		return -1;
	}

	/** How many system tasks (root's, or named by a path) the realtime list shows. */
	static int systemTasks(ListView lv) {
		int n = 0;
		for (int i = 0; i < lv.getCount(); i++) {
			CpuSample s = (CpuSample) lv.getItemAtPosition(i);
			// A row counts when its user is root or its process name starts with "/"; either
			// condition alone is enough.
			n += "root".equals(s.getUser()) || s.getProcessName().startsWith("/") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void realtimeListFollowsTheSamplerAndHidesSystemTasks() throws Exception {
		// a half-busy app process on the device, under an app user when the host allows one
		Process app = new ProcessBuilder("python3", "-c", "import os\nif os.getuid() == 0: os.setuid(65534)\n"
				+ "os.execvp('python3', ['com.example.busy', '-c', 'import time\\nwhile True:\\n t = time.time()\\n"
				+ " while time.time() - t < 0.01: pass\\n time.sleep(0.01)'])").start();
		// The finally block kills the spawned process and stops the sampler even when an assertion
		// fails, so neither outlives the test.
		try {
			BigBrotherActivity main = Host.launch().get();
			main.findViewById(R.id.btnLiveTasks).performClick();
			RealtimeActivity rt = opened(main, RealtimeActivity.class);
			AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(message(intro).contains("refreshes the list every few seconds"));
			// Dismissing the intro with the negative button is what stores 1 under
			// btnRealtimeIntro, as the next assertion checks.
			MainScreenTest.click(intro, AlertDialog.BUTTON_NEGATIVE);
			assertEquals(1, DeviceUtils.getIntPreference("btnRealtimeIntro", rt, 0));

			ListView lv = rt.getListView();
			String pid = String.valueOf(app.pid());
			// The process only appears after a sampling pass, so the test polls for up to 10
			// seconds instead of reading the list at once.
			assertTrue(Host.await(() -> find(lv, pid) >= 0, 10000));
			String row = row(lv, find(lv, pid));
			// The python child re-executes itself with argv[0] set to com.example.busy, which is
			// the name the row shows. The row holds the name, pid, any user, the CPU percent with
			// its bar fraction out of 100, the memory in MB and zero network traffic.
			assertTrue(row, row.matches("com.example.busy\npid:" + pid + "\nuser:\\S+\nCPU [0-9]+% \\[[0-9]+/100\\]\n[0-9]+MB\nNet:0KB\n"));
			assertTrue(texts(rt.findViewById(R.id.txtmem)).startsWith("Free Mem:"));
			assertTrue(systemTasks(lv) > 0);

			((CheckBox) rt.findViewById(R.id.checkOSTasks)).performClick();
			// Ticking the box takes effect on a later refresh, hence the poll. The app process
			// stays listed because it runs under a non-root user when the host allows one, and its
			// name has no leading "/".
			assertTrue(Host.await(() -> systemTasks(lv) == 0, 10000));
			assertTrue(find(lv, pid) >= 0);

			contextItem(lv, find(lv, pid), "Stop process");
			assertEquals("Stop requested:com.example.busy pid:" + pid + " (Android may restart it)", ShadowToast.getTextOfLatestToast());
			rt.finish();
		} finally {
			app.destroyForcibly();
			// Stops the sampler's logging and work so its thread does not run into the next test.
			ProcessSampler.logAndStop("");
		}
	}

	// ---- storage analysis ----

	@Test
	public void storageShowsTheDfRowsAndExportsThem() throws Exception {
		BigBrotherActivity main = Host.launch().get();
		drawer(main, 12);
		// df is read before and after the screen loads, and only file systems whose rows match in
		// both reads are compared, since live figures can change in between.
		Map<String, String> before = df();
		StorageAnalysisActivity storage = opened(main, StorageAnalysisActivity.class);
		ListView lv = storage.listView;
		assertTrue(Host.await(() -> lv.getCount() > 0, 10000));
		Map<String, String> after = df();
		int compared = 0;
		for (int i = 0; i < lv.getCount(); i++) {
			String fs = ((StorageInfo) lv.getItemAtPosition(i)).fileSystem;
			if (after.containsKey(fs) && after.get(fs).equals(before.get(fs))) {
				// a file system whose figures did not change while the screen read them
				String[] f = after.get(fs).split("\\s+");
				// The unit is the last character of the Size column, for example "G" from "58G".
				String unit = f[1].substring(f[1].length() - 1);
				// Used is divided by Size in bytes, cast to float, multiplied by 100 and
				// truncated: 2G used of 3G gives 0.666… then 66.66…, so the row shows "66.0%" and
				// "[66/100]".
				int pct = (int) ((float) (size(f[2]) / size(f[1])) * 100F);
				// Used and Free are shown in Size's unit, so 512M used on a 58G disk is printed as
				// "0.5G".
				assertEquals(fs + "\nUsed:" + pct + ".0% [" + pct + "/100]\n Size:" + f[1] + "\n Used:" + in(f[2], unit) + unit
						+ "\n Free:" + in(f[3], unit) + unit + "\n", row(lv, i));
				compared++;
			}
		}
		assertTrue(compared > 0);
		// The export check needs df to list a "/" row; without one, get returns null and split
		// throws.
		String[] f = after.get("/").split("\\s+");
		String unit = f[1].substring(f[1].length() - 1);

		shadowOf(storage).clickMenuItem(R.id.battery_menu_export);
		assertEquals("Data saved to " + Environment.getExternalStorageDirectory().getAbsolutePath(),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String csv = file("cpumonitor_storage.txt");
		assertTrue(csv, csv.startsWith("fileSystem,Size,Used,Free,Blksize\r\n"));
		// Size appears in the CSV as a float, a space and the unit ("58G" becomes "58.0 G"), and
		// df's fifth field ends the row with ".0" added.
		assertTrue(csv, csv.contains("\r\n/," + Float.parseFloat(f[1].replace(unit, "")) + " " + unit + ",") && csv.contains("," + f[4] + ".0\r\n"));

		new File(Environment.getExternalStorageDirectory(), "cpumonitor_storage.txt").delete();
		// Putting a directory where the export file goes makes the next write fail, so the error
		// dialog is shown.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "cpumonitor_storage.txt").mkdir());
		shadowOf(storage).clickMenuItem(R.id.battery_menu_export);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error saving export data:"));
	}

	/** The device's df rows by file system, as the screen reads them. */
	static Map<String, String> df() throws Exception {
		// Rows are keyed by their first column, so a repeated file system keeps its last line, and
		// the header line is stored under its first word.
		Map<String, String> rows = new HashMap<>();
		Process df = new ProcessBuilder("df").start();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(df.getInputStream()))) {
			for (String line; (line = in.readLine()) != null; ) {
				rows.put(line.split("\\s+")[0], line);
			}
		}
		return rows;
	}

	/** A df figure in this unit, as the screen prints it. */
	static String in(String v, String unit) {
		// Divides the figure's bytes by the bytes of one unit, to one decimal: in("512M", "G") =
		// 512·1024² / 1024³ = 0.5, printed "0.5".
		return String.format("%.1f", size(v) / size("1" + unit));
	}

	/** A df figure in bytes. */
	static double size(String v) {
		// The suffix's index in " KMGT" is the power of 1024: "2.5G" has index 3, giving 2.5·1024³
		// bytes.
		return Double.parseDouble(v.substring(0, v.length() - 1)) * Math.pow(1024, " KMGT".indexOf(v.charAt(v.length() - 1)));
	}

	@Test
	public void storageBarColoursTurnAtSeventyAndNinetyPercent() {
		StorageAnalysisActivity storage = opened(drawerOf(12), StorageAnalysisActivity.class);
		ArrayList<StorageInfo> rows = new ArrayList<>();
		// 70 and 71 sit on either side of the first threshold, and 89 and 90 on either side of the
		// second. The expected colours show that 70 stays black, 71 to 89 are yellow and 90 turns
		// red.
		for (int used : new int[] {70, 71, 89, 90}) {
			StorageInfo s = new StorageInfo();
			s.setFileSystem("/data");
			s.setSize(100);
			s.setUsedSpace(used);
			s.setFreeSpace(100 - used);
			s.setUnit("M");
			rows.add(s);
		}
		StorageListAdapter adapter = new StorageListAdapter(storage, rows);
		int[] colours = new int[4];
		for (int i = 0; i < 4; i++) {
			// A null convertView makes the adapter inflate a fresh row for each position, so no
			// row reuses another's colour.
			colours[i] = ((TextView) adapter.getView(i, null, storage.listView).findViewById(R.id.used)).getCurrentTextColor();
		}
		assertEquals(Arrays.toString(new int[] {Color.BLACK, Color.YELLOW, Color.YELLOW, Color.RED}), Arrays.toString(colours));
	}

	static BigBrotherActivity drawerOf(int n) {
		BigBrotherActivity main = Host.launch().get();
		drawer(main, n);
		return main;
	}

	// ---- device configuration ----

	@Test
	public void deviceReportListsMailsAndSavesEvenWithoutDebugLogging() throws Exception {
		// the public-address service, reached through the proxy setting the platform honours
		ServerSocket ipService = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Serves a single request on an ephemeral loopback port: it reads the request head up to
		// the blank line, then answers with an HTTP/1.0 body holding one line. A connection closed
		// early makes readLine return null; the resulting exception is swallowed.
		new Thread(() -> {
			try (Socket c = ipService.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
				while (!in.readLine().isEmpty()) {
					// request head
				}
				c.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n203.0.113.7\n".getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
				// the test then misses the address
			}
		}).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(ipService.getLocalPort()));
		// Turns debug logging off before launch, so the test shows that saving and mailing work
		// without it; release_notes is set to the app's current version code.
		Host.prefs().edit().putBoolean("debug_log", false)
				.putInt("release_notes", DeviceUtils.getVersionCode(Host.app())).commit();
		try {
			BigBrotherActivity main = drawerOf(11);
			DeviceConfigurationActivity config = opened(main, DeviceConfigurationActivity.class);
			// The launch copies the debug_log preference into this static flag.
			assertFalse(BigBrotherActivity.debugLog);
			ListView lv = config.getListView();
			assertTrue(Host.await(() -> lv.getCount() > 0, 10000));
			assertEquals("GENERAL INFORMATION\n\n", row(lv, 0));
			StringBuilder report = new StringBuilder();
			for (int i = 0; i < lv.getCount(); i++) {
				report.append(row(lv, i));
			}
			assertTrue(report.toString(), report.toString().contains("BRAND\n" + android.os.Build.BRAND + "\n"));
			assertTrue(report.toString(), report.toString().contains("IP ADDRESS EXTERNAL \n203.0.113.7\n"));
			assertTrue(report.toString().contains("MEMORY (RAM)\n\nTOTAL\n"));

			shadowOf(config).clickMenuItem(R.id.menuEmailReport);
			// The mail is started wrapped in another intent; the ACTION_SEND intent travels inside
			// its EXTRA_INTENT.
			Intent mail = shadowOf(config).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("CPU Monitor - Device Configuration File", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			String body = mail.getStringExtra(Intent.EXTRA_TEXT);
			// The export uses CRLF line ends and a tab between label and value, unlike the "\n"
			// used in list rows.
			assertTrue(body, body.startsWith("CPU Monitor File Export\r\n\r\nGENERAL INFORMATION\t\r\n\r\n"));
			assertTrue(body.contains("\r\nBRAND\t" + android.os.Build.BRAND + "\r\n"));

			shadowOf(config).clickMenuItem(R.id.menuSaveReport);
			assertTrue(message(ShadowDialog.getLatestDialog()).contains("saved to cpumonitorinfo.txt"));
			// The saved file must match the mail body exactly, so both come from the same export
			// text.
			assertEquals(body, file("cpumonitorinfo.txt"));

			new File(Environment.getExternalStorageDirectory(), "cpumonitorinfo.txt").delete();
			assertTrue(new File(Environment.getExternalStorageDirectory(), "cpumonitorinfo.txt").mkdir());
			shadowOf(config).clickMenuItem(R.id.menuSaveReport);
			assertTrue(message(ShadowDialog.getLatestDialog()).contains("Error saving export data:"));

			// The main screen's options menu reaches the same report screen as the drawer.
			shadowOf(main).clickMenuItem(R.id.config);
			assertEquals(DeviceConfigurationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			ipService.close();
		}
	}

	// ---- scheduler ----

	@Test
	public void schedulerNeedsADayThenSavesOrCancels() {
		BigBrotherActivity main = drawerOf(13);
		SchedulerActivity s = opened(main, SchedulerActivity.class);
		s.enableBox.setChecked(true);
		for (CheckBox day : new CheckBox[] {s.mondayBox, s.tuesdayBox, s.wednesdayBox, s.thursdayBox, s.fridayBox, s.saturdayBox, s.sundayBox}) {
			day.setChecked(false);
		}
		// Save with the scheduler enabled and no day ticked is refused with a dialog, and the
		// screen stays open.
		s.saveButton.performClick();
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("Please select at least one day before enabling the scheduler"));
		assertFalse(s.isFinishing());

		s.tuesdayBox.setChecked(true);
		TimePicker picker = s.timePicker;
		picker.setHour(7);
		picker.setMinute(30);
		s.saveButton.performClick();
		assertTrue(s.isFinishing());
		android.content.SharedPreferences p = Host.prefs();
		// Six preferences are joined into one string so a failure shows them all; monday's default
		// is true, so a missing key would fail instead of passing. Saving also stores true under
		// checkAutoStartApp.
		assertEquals("true false true 7 30 true", p.getBoolean("scheduler_enabled", false) + " " + p.getBoolean("scheduler_monday", true)
				+ " " + p.getBoolean("scheduler_tuesday", false) + " " + p.getInt("scheduler_hour", 0) + " " + p.getInt("scheduler_minute", 0)
				+ " " + p.getBoolean("checkAutoStartApp", false));

		shadowOf(main).clickMenuItem(R.id.schedule);
		SchedulerActivity again = opened(main, SchedulerActivity.class);
		assertTrue(again.enableBox.isChecked() && again.tuesdayBox.isChecked() && !again.mondayBox.isChecked());
		again.enableBox.setChecked(false);
		// Cancel discards the unticked enable box: scheduler_enabled is still true afterwards.
		again.cancelButton.performClick();
		assertTrue(again.isFinishing());
		assertTrue(p.getBoolean("scheduler_enabled", false));
	}

	// ---- about and the web pages ----

	@Test
	public void aboutAndTheLimitedBuildsDonationPageShowTheirAssets() throws Exception {
		BigBrotherActivity main = drawerOf(14);
		AboutActivity about = opened(main, AboutActivity.class);
		WebView web = (WebView) about.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/notesp.html", shadowOf(web).getLastLoadedUrl());
		about.noButton.performClick();
		assertTrue(about.isFinishing());

		// the limited build shows its donation page at its first start
		BigBrotherActivity.isLimitedVersion = true;
		Host.launch();
		InfoWebDialog donation = infoDialog(5);
		assertPage(donation, "donation.html", "<body>");
		donation.findViewById(R.id.btn_no).performClick();
		assertFalse(donation.isShowing());
	}

	/** The showing web dialog of this type. */
	static InfoWebDialog infoDialog(int type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only a dialog still showing counts, so an earlier dismissed dialog of the same type
			// is skipped. The AssertionError names the type that was not found.
			if (d instanceof InfoWebDialog && d.isShowing() && ((InfoWebDialog) d).type == type) {
				return (InfoWebDialog) d;
			}
		}
		throw new AssertionError("no web dialog " + type);
	}

	/** The dialog's page is an asset of the app holding this text. */
	static void assertPage(Dialog d, String asset, String text) throws Exception {
		WebView web = (WebView) d.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		// The asset is read through the dialog's context, so the check covers the page's content
		// and not only its URL.
		try (InputStream in = d.getContext().getAssets().open(asset)) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains(text));
		}
	}
}
