/*
 * Robolectric tests for the recordings list and for one recording's process list, both reached
 * from the main screen. record() writes a complete set (header, samples, network rows and one
 * battery record) through ProfilerDatabase. recordings() and processes() then open the screens as
 * a user would and wait for their asynchronous loading. texts() and row() flatten a row's views
 * into "text [progress/max]" lines, so one string assertion checks every label and bar. The
 * helpers until, shownMessage, texts, row and file are static so that ToolsTest can reuse them.
 */
package com.torroren.ProcessProfilerP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torroren.ProcessProfilerP.MainScreenTest.barText;
import static com.torroren.ProcessProfilerP.MainScreenTest.click;
import static com.torroren.ProcessProfilerP.MainScreenTest.contextItem;
import static com.torroren.ProcessProfilerP.MainScreenTest.opened;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.NetworkSample;
import com.torroren.ProcessProfilerP.data.BatteryRecord;
import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Recordings (drawer 3 / Recordings button) and one recording's processes, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordingsTest {

	@Before
	public void setUp() {
		Host.fresh();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	// ---- shared with ToolsTest ----

	/** Lets the app work until this holds, for at most ten seconds. */
	static void until(BooleanSupplier done) {
		// Fails the test if the condition does not hold within ten seconds of running the app.
		assertTrue(Host.await(done, 10000));
	}

	/** The message of the dialog shown last, or "". */
	static String shownMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog exists or the last one is closed, so startsWith and contains
		// checks fail cleanly instead of throwing.
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** All texts of a view tree, one per line. */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextProgressBar) {
			TextProgressBar bar = (TextProgressBar) v;
			// A bar adds its text and then [progress/max], so the assertions check each bar's
			// scale as well as its label.
			b.append(barText(bar)).append(" [").append(bar.getProgress()).append('/').append(bar.getMax()).append("]\n");
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children are visited depth-first in layout order, which fixes the line order the
				// expected strings rely on.
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** The texts of list row i, built by the list's own adapter. */
	static String row(ListView list, int i) {
		// Builds the row with a null convertView, so it is inflated fresh and does not depend on
		// scroll position.
		return texts(list.getAdapter().getView(i, null, list));
	}

	static String file(String name) throws Exception {
		// Reads the whole file from external storage as UTF-8.
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()), StandardCharsets.UTF_8);
	}

	// ---- data, written as the capture writes it ----

	/** Writes a recording that started agoSec seconds ago: rows of {cpu%, memKB, rxKB, txKB} per process. */
	static String record(int agoSec, String type, int tempTenths, Object... procRows) {
		// The set name is its start time in the database date format, and the same string is used
		// as each row's sample time, so all rows share one timestamp.
		String name = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault())
				.format(new Date(System.currentTimeMillis() - agoSec * 1000L));
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.openWritable();
		ProfilerDatabase.startSet(name, name, type, System.currentTimeMillis());
		ArrayList<SampleRow> samples = new ArrayList<>();
		ArrayList<NetworkSample> net = new ArrayList<>();
		// procRows alternates a process name with its int[] {cpu, memKB, rxKB, txKB}, so its
		// length must be even.
		for (int i = 0; i < procRows.length; i += 2) {
			int[] v = (int[]) procRows[i + 1];
			SampleRow r = new SampleRow();
			r.setName = name;
			r.sampleTime = name;
			r.processName = (String) procRows[i];
			r.packageName = (String) procRows[i];
			r.cpuPercent = v[0];
			r.memoryKb = v[1];
			samples.add(r);
			NetworkSample n = new NetworkSample();
			n.setRxKb(v[2]);
			n.setTxKb(v[3]);
			net.add(n);
		}
		BatteryRecord battery = new BatteryRecord();
		battery.setSetName(name);
		battery.setDateTime(name);
		// The temperature is in tenths of a degree: 400 is 40.0 °C, which is listed as 104F.
		battery.setTemperature(tempTenths);
		battery.setLevel(70);
		battery.setVoltage(3900);
		ArrayList<BatteryRecord> batteries = new ArrayList<>();
		batteries.add(battery);
		ProfilerDatabase.insertSamples(samples, net, batteries, new ArrayList<>());
		return name;
	}

	static String game, mail;

	/** Two recordings: an older, busier one and a newer, quieter one. */
	static void twoRecordings() {
		// Two game rows in one set make the per-process peak and average differ: CPU 40 peak and
		// (30 + 40) / 2 = 35 average, memory 200 MB peak and (204800 + 102400) / 2 KB = 150 MB
		// average.
		game = record(100, "MANUAL", 400,
				"com.example.game", new int[] {30, 204800, 1000, 1000},
				"com.example.game", new int[] {40, 102400, 1500, 600},
				"system_server", new int[] {20, 40960, 0, 0});
		mail = record(50, "SCHEDULED", 300, "com.example.mail", new int[] {10, 51200, 100, 50});
	}

	static ListFilesActivity recordings(BigBrotherActivity main) {
		MainScreenTest.drawer(main, 3);
		ListFilesActivity list = opened(main, ListFilesActivity.class);
		// The recordings list loads its cursor after the screen opens, so the test waits for it
		// before reading rows.
		until(() -> list.adapter.getCursor() != null);
		return list;
	}

	// ---- the recordings list ----

	@Test
	public void recordingsListTheSetsWithTheirFigures() {
		twoRecordings();
		ListFilesActivity list = recordings(Host.launch().get());
		ListView lv = list.getListView();
		assertEquals(2, lv.getCount());
		// newest first; the figures are the set's peaks, the temperature in the default unit (F)
		String newest = row(lv, 0), older = row(lv, 1);
		assertTrue(newest, newest.startsWith(mail + "\nSCHEDULED\nMax CPU 10% [10/100]\nBat Temp 86F [86/110]\n"
				+ "Max Mem 50MB [50/500]\nNetwork:150KB [150/225]\nSamples (1)\nDuration:5"));
		assertTrue(older, older.startsWith(game + "\nMANUAL\nMax CPU 60% [60/100]\nBat Temp 104F [104/110]\n"
				+ "Max Mem 200MB [200/500]\nNetwork:4MB [4100/6150]\nSamples (3)\nDuration:1 min."));
	}

	@Test
	public void protectUnprotectAndDeleteKeepTheChosenOrder() {
		twoRecordings();
		ListFilesActivity list = recordings(Host.launch().get());
		ListView lv = list.getListView();
		// Sorting by CPU puts the busier game set (60 %) first instead of the newest one.
		list.findViewById(R.id.txtSortLen).performClick();
		assertTrue(row(lv, 0).startsWith(game));
		assertEquals("Sorted by CPU", list.sortByCpuView.getText().toString());

		contextItem(lv, 0, "Protect");
		assertEquals("Recording protected.", ShadowToast.getTextOfLatestToast());
		// A protected set's second line shows its name with the MANUAL-LOCKED type, and
		// unprotecting restores MANUAL.
		until(() -> row(lv, 0).startsWith(game + "\n" + game + " MANUAL-LOCKED\n"));
		contextItem(lv, 0, "Unprotect");
		assertEquals("Recording unprotected.", ShadowToast.getTextOfLatestToast());
		until(() -> row(lv, 0).startsWith(game + "\nMANUAL\n"));

		// The newer mail set is deleted; the remaining game set stays first because the sort by
		// CPU is kept after the reload.
		contextItem(lv, 1, "Delete");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this recording?", shadowOf(warning).getMessage().toString());
		click(warning, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Recording deleted.", ShadowToast.getTextOfLatestToast());
		until(() -> lv.getCount() == 1);
		assertTrue(row(lv, 0).startsWith(game));
	}

	@Test
	public void anEmptyDatabaseShowsItsMessage() {
		BigBrotherActivity main = Host.launch().get();
		main.findViewById(R.id.btnProcess).performClick();
		// With no recordings the main screen still opens the list after showing this notice.
		assertEquals("There are no recordings yet. Press OK to start the first recording.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ListFilesActivity list = opened(main, ListFilesActivity.class);
		until(() -> list.adapter.getCursor() != null);
		assertEquals(0, list.getListView().getCount());
		// Sorting an empty list shows the loading error, and its button closes the screen.
		list.findViewById(R.id.txtSortName).performClick();
		AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Something went wrong while loading the recordings.", shadowOf(wrong).getMessage().toString());
		click(wrong, AlertDialog.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
	}

	// ---- one recording's processes ----

	/** Opens the recording of this name from the recordings list, as the user does. */
	static ProcessListActivity processes(String set) {
		ListFilesActivity list = recordings(Host.launch().get());
		ListView lv = list.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			if (row(lv, i).startsWith(set)) {
				// Every row whose text starts with the set name is clicked, and opened() then
				// takes the first screen started.
				shadowOf(lv).performItemClick(i);
			}
		}
		ProcessListActivity procs = opened(list, ProcessListActivity.class);
		// Loading ends either with an adapter or with the "This recording..." notice for a set
		// that has nothing to show.
		until(() -> procs.adapter != null || shownMessage().startsWith("This recording"));
		return procs;
	}

	@Test
	public void aRecordingsProcessesShowTheirBarsAndActions() throws Exception {
		twoRecordings();
		ProcessListActivity procs = processes(game);
		String head = texts(procs.findViewById(R.id.txtSetName)) + texts(procs.findViewById(R.id.txtCPUmax));
		// The set's total CPU is the game peak 40 plus system_server 20 = 60 %.
		assertEquals("Recording: " + game + "\nTotal CPU:60%\n", head);
		ListView lv = procs.getListView();
		assertEquals(2, lv.getCount());
		assertEquals("com.example.game\nMax CPU:40% [40/100]\nAvg CPU:35% [35/100]\nMax Mem:200MB [100/100]\n"
				+ "Avg Mem:150MB [100/100]\nNetwork RX:2MB [2/100]\nNetwork TX:1MB [1/100]\nSamples (2)\n", row(lv, 0));
		assertTrue(row(lv, 1).startsWith("system_server\nMax CPU:20% [20/100]"));

		contextItem(lv, 0, "Share process info");
		Intent share = shadowOf(procs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertTrue(share.getDataString(), share.getData().getQueryParameter("text").contains("detected com.example.game at 40 percent CPU"));

		// system_server is refused as a system process, while the game is reported as not running
		// because it has no live pid.
		contextItem(lv, 1, "Stop process");
		assertEquals("System processes cannot be stopped.", ShadowToast.getTextOfLatestToast());
		contextItem(lv, 0, "Stop process");
		assertEquals("Not running:com.example.game (nothing to stop)", ShadowToast.getTextOfLatestToast());

		shadowOf(procs).clickMenuItem(R.id.menu_export);
		// Export runs in the background, so the test waits for the "saved" message.
		until(() -> shownMessage().contains(" sav"));
		assertEquals("Data saved to " + Environment.getExternalStorageDirectory().getAbsolutePath(),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The export holds raw numbers in KB, with network sums such as 2500 and 1600 and memory
		// average 153600, and its rows end with CRLF.
		assertEquals("process_name,package_name,max_cpu,avg_cpu,max_mem,avg_mem,max_netrx,max_nettx\n"
				+ "com.example.game,com.example.game,40,35,204800,153600,2500,1600\r\n"
				+ "system_server,system_server,20,20,40960,40960,0,0\r\n", file("cpumonitor_process_info.txt"));
	}

	/**
	 * Stop on a recorded native process that Android doesn't list: the device's ps gives its pid.
	 * The recording's list then needs root, which this device refuses; the main screen stops it.
	 */
	@Test
	public void stopFindsANativeProcessThroughPs() throws Exception {
		// A real OS process is started whose argv[0] is batchworker, so a ps lookup on the host
		// can find it by that name.
		Process worker = new ProcessBuilder("bash", "-c", "exec -a batchworker sleep 60").start();
		try {
			String set = record(30, "MANUAL", 300, "batchworker", new int[] {50, 1024, 0, 0});
			// killBtnDontShowAgain is 1, the value the kill warning's negative button stores, so
			// no kill warning is expected before stopping.
			Host.prefs().edit().putInt("btnSwipeIntroMain", 1).putInt("killBtnDontShowAgain", 1).commit();
			ProcessListActivity procs = processes(set);
			contextItem(procs.getListView(), 0, "Stop process");
			// The recording's screen shows its error toast when root is refused, and nothing is
			// killed from there.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(procs.getString(R.string.plaProcOptionsE1) + ":"));

			MainScreenTest.contextItem(Host.launch().get(), 0, R.string.StopProgram);
			assertTrue(ShadowProcess.wasKilled((int) worker.pid()));
		} finally {
			// The sleeper is destroyed even when an assertion fails, so it does not outlive the
			// test.
			worker.destroy();
		}
	}

	@Test
	public void aFailedExportAndAnEmptyRecordingShowTheirMessages() {
		twoRecordings();
		String onlyTop = record(30, "CPU", 300, "top", new int[] {5, 1024, 0, 0});
		ProcessListActivity procs = processes(game);
		// A directory with the export file's name makes writing the file fail, which yields the
		// error message.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "cpumonitor_process_info.txt").mkdirs());
		shadowOf(procs).clickMenuItem(R.id.menu_export);
		until(() -> shownMessage().contains(" sav"));
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(msg, msg.startsWith("Error saving export data:"));

		ProcessListActivity empty = processes(onlyTop);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The set whose only row is top gets the no-processes notice.
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("This recording holds no processes above the CPU threshold."));
		click(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(PrefefencesActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
		// The set of type CPU is gone once the notice is answered: the header count for it is 0.
		assertEquals(0, ProfilerDatabase.countRows("select count(*) from torroren_header where set_type='CPU'"));
	}
}
