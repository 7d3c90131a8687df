/*
 * Checks the chart screens by writing rows straight into ProfilerDatabase the way the battery
 * logger (logBattery) and the sampler (capturePass) write them. Each screen is opened the way the
 * app opens it, through the main screen's drawer or a list's context menu. The plotted series and
 * axis texts are read through ChartsProbe, and export files are read back from external storage.
 * The helpers are static and package-visible, so other test classes reuse them. Live screens are
 * checked against LiveService's own sample lists, and the UidTraffic shadow gives the real-time
 * chart a steady traffic rate to plot.
 */
package com.torroren.ProcessProfilerP;

import static com.jjoe64.graphview.ChartsProbe.graph;
import static com.jjoe64.graphview.ChartsProbe.series;
import static com.jjoe64.graphview.ChartsProbe.shown;
import static com.jjoe64.graphview.ChartsProbe.texts;
import static com.jjoe64.graphview.ChartsProbe.ys;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;
import com.torroren.ProcessProfilerP.data.NetworkSample;
import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.BatteryRecord;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.CpuReading;
import com.torroren.ProcessProfilerP.data.SystemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The chart screens, each opened the way the program opens it, plotting what the app stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartsTest {

	@Before
	public void setUp() {
		reset();
	}

	/** A new app process whose database is open for the rows a test writes. */
	static void reset() {
		Host.fresh();
		// getInstance comes before openWritable; the database is open before any screen launches,
		// so tests can insert rows first.
		ProfilerDatabase.getInstance(Host.app());
		ProfilerDatabase.openWritable();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/** One AUTO row, written as the battery logger writes it. */
	static void logBattery(int level, int tempTenths, int voltage, int cpuTemp, int freq, int load) {
		BatteryRecord r = new BatteryRecord();
		r.setSetName("AUTO");
		r.setLevel(level);
		r.setVoltage(voltage);
		r.setTemperature(tempTenths);
		// Stamped in the database's own date format, so these rows parse and sort like logged
		// ones.
		r.setDateTime(new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault()).format(System.currentTimeMillis()));
		r.setHealth("Good");
		r.setPlugType("Discharging(battery)");
		r.setTechnology("N/A");
		r.setCurrentAvg(-1);
		r.setPluggedType("battery");
		CpuReading s = new CpuReading();
		s.setFrequency(freq);
		s.setTemperature(cpuTemp);
		s.setLoad(load);
		ProfilerDatabase.insertSample(r, s);
	}

	/** One capture pass as the sampler writes it: one process row, its traffic and one battery row. */
	static void capturePass(String set, String process, int cpu, int memKb, long rxKb, long txKb, int level, int tempTenths) {
		capturePass(set, System.currentTimeMillis(), process, cpu, memKb, rxKb, txKb, level, tempTenths);
	}

	static void capturePass(String set, long timeMs, String process, int cpu, int memKb, long rxKb, long txKb, int level, int tempTenths) {
		// Every row of the pass shares this one stamp, so the process, traffic and battery rows
		// line up by time.
		String now = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault()).format(timeMs);
		ArrayList<Object> rows = new ArrayList<>(), net = new ArrayList<>(), battery = new ArrayList<>();
		SampleRow row = new SampleRow();
		row.setName = set;
		row.sampleTime = now;
		row.processName = process;
		row.packageName = process;
		row.userName = "u0_a57";
		row.cpuPercent = cpu;
		row.memoryKb = memKb;
		rows.add(row);
		NetworkSample traffic = new NetworkSample();
		traffic.setRxKb(rxKb);
		traffic.setTxKb(txKb);
		net.add(traffic);
		BatteryRecord b = new BatteryRecord();
		b.setDateTime(now);
		b.setVoltage(3900);
		b.setTemperature(tempTenths);
		b.setLevel(level);
		battery.add(b);
		ProfilerDatabase.insertSamples(rows, net, battery, new ArrayList<>());
	}

	/** Opens the launcher screen and waits for the first row of the battery logger that its service starts. */
	static BigBrotherActivity startMain() {
		BigBrotherActivity main = Host.launch().get();
		// Waiting for the logger's first AUTO row means its own rows exist before the test adds
		// more, so screens plot both.
		assertTrue(Host.await(() -> ProfilerDatabase.countRows("select count(*) from torroren_cputemp where set_name='AUTO'") > 0, 10000));
		return main;
	}

	/** Takes the external storage away: its folder is gone, so nothing can be written there. */
	static void storageGone() {
		// Points external storage at a subfolder that does not exist, so writes there fail.
		ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "gone").toPath());
	}

	/** An export with the storage gone says that it failed, not that the data was saved. */
	static void exportFailsWithoutStorage(Activity screen, int exportItem) {
		storageGone();
		shadowOf(screen).clickMenuItem(exportItem);
		String msg = RecordingsTest.shownMessage();
		// The shown message is also the failure text if the prefix differs.
		assertTrue(msg, msg.startsWith("Error saving export data:Unable to write to"));
	}

	/** Taps this drawer entry of the main screen and builds the screen it starts. */
	static <T extends Activity> T drawer(BigBrotherActivity main, int position, Class<T> cls) {
		MainScreenTest.drawer(main, position);
		return MainScreenTest.opened(main, cls);
	}

	@Test
	public void batteryHistoryPlotsAutoRowsRefreshesAndExports() throws Exception {
		BigBrotherActivity main = startMain(); // its logger adds the current state: 76 %, 31.2 C, 3900 mV
		logBattery(80, 300, 3900, 40, 1200, 20);
		logBattery(79, 310, 3890, 41, 1300, 30);
		logBattery(78, 320, 3880, 42, 1400, 40);
		BatteryDetailsChartActitivty screen = drawer(main, 10, BatteryDetailsChartActitivty.class);

		GraphView level = graph(screen.findViewById(R.id.graphLevel));
		GraphView temp = graph(screen.findViewById(R.id.graphTemp));
		GraphView volt = graph(screen.findViewById(R.id.graphVoltage));
		// The level series also holds the logger's 76 alongside the test's rows; only then keeps
		// the test's values in plotted order.
		assertTrue(ys(series(level).get(0)).contains(76.0));
		assertEquals(asList(80.0, 79.0, 78.0), only(ys(series(level).get(0)), 80, 79, 78));
		// The °F values are plotted as whole degrees: 31 °C is 87.8 °F, plotted as 87, and 32 °C
		// is 89.6 °F, plotted as 89.
		assertEquals(asList(86.0, 87.0, 89.0), only(ys(series(temp).get(0)), 86, 87, 89)); // 30, 31, 32 C in F
		// 3900 is left out because the logger's row also has 3900 mV, so only the two distinct
		// voltages are checked.
		assertEquals(asList(3890.0, 3880.0), only(ys(series(volt).get(0)), 3890, 3880));
		List<String> labels = texts(temp);
		assertTrue(labels.toString(), labels.contains("110.0"));

		logBattery(77, 330, 3870, 43, 1500, 50);
		shadowOf(screen).clickMenuItem(R.id.battery_menu_refresh);
		// The graph is looked up again so the check sees the series drawn after the refresh.
		level = graph(screen.findViewById(R.id.graphLevel));
		assertEquals(asList(80.0, 79.0, 78.0, 77.0), only(ys(series(level).get(0)), 80, 79, 78, 77));

		shadowOf(screen).clickMenuItem(R.id.battery_menu_export);
		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "cpumonitor_batterylvl.txt").toPath());
		assertEquals("time,battery level", lines.get(0));
		// One data line per plotted point, plus the header.
		assertEquals(ys(series(level).get(0)).size(), lines.size() - 1);
		// values has one entry fewer than lines, so subList(size − 5, size − 1) is its last four
		// entries: 6 lines give 5 values, of which indexes 1 to 4 are taken.
		assertEquals(asList(",80.0", ",79.0", ",78.0", ",77.0"), values(lines).subList(lines.size() - 5, lines.size() - 1));
		exportFailsWithoutStorage(screen, R.id.battery_menu_export);
	}

	@Test
	public void processGraphsFromTheMainListPlotItsSamplesAndExport() throws Exception {
		String set = "2026-01-05 10:00:00";
		// The set's header must exist before its passes, or the main list has no set to show.
		ProfilerDatabase.startSet(set, set, "MANUAL", System.currentTimeMillis());
		capturePass(set, "com.example.player", 10, 102400, 5, 1, 90, 300);
		capturePass(set, "com.example.player", 20, 204800, 7, 2, 89, 310);
		capturePass(set, "com.example.player", 30, 307200, 9, 3, 88, 320);
		BigBrotherActivity main = startMain();
		assertEquals(1, main.getListView().getAdapter().getCount());

		MainScreenTest.contextItem(main, 0, R.string.ShowGraphs);
		ProcessDetailsChart2 screen = MainScreenTest.opened(main, ProcessDetailsChart2.class);

		assertEquals("com.example.player", ((TextView) screen.findViewById(R.id.txtProcessName)).getText().toString());
		assertEquals(asList(10.0, 20.0, 30.0), ys(series(graph(screen.findViewById(R.id.graphLevel))).get(0)));
		// Memory is stored in KB and plotted in MB: 102400 / 1024 = 100.
		assertEquals(asList(100.0, 200.0, 300.0), ys(series(graph(screen.findViewById(R.id.graphMem))).get(0)));
		List<GraphViewSeries> net = series(graph(screen.findViewById(R.id.graphNet)));
		assertEquals(asList(5.0, 7.0, 9.0), ys(net.get(0)));
		assertEquals(asList(1.0, 2.0, 3.0), ys(net.get(1)));
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.graphTemp).getVisibility());
		assertTrue(texts(graph(screen.findViewById(R.id.graphMem))).contains("300.0"));

		shadowOf(screen).clickMenuItem(R.id.menu_export);
		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "cpumonitor_memory.txt").toPath());
		assertEquals("time,memory[MB]", lines.get(0));
		assertEquals(asList(",100.0", ",200.0", ",300.0"), values(lines));
		exportFailsWithoutStorage(screen, R.id.menu_export);
	}

	@Test
	public void cpuHistoryPlotsAutoRowsAndItsFeatureNoticeOpensTheStore() throws Exception {
		BigBrotherActivity main = startMain(); // its logger adds this machine's CPU state first
		logBattery(80, 300, 3900, 90, 1201, 21);
		logBattery(79, 310, 3890, 95, 1302, 37);
		logBattery(78, 320, 3880, 100, 1403, 63);
		CPUTempDetailsChartActitivty screen = drawer(main, 9, CPUTempDetailsChartActitivty.class);

		assertEquals(asList(21.0, 37.0, 63.0), last3(ys(series(graph(screen.findViewById(R.id.graphLevel))).get(0))));
		GraphView temp = graph(screen.findViewById(R.id.graphTemp));
		assertEquals(asList(194.0, 203.0, 212.0), last3(ys(series(temp).get(0)))); // 90, 95, 100 C in F
		assertTrue(texts(temp).toString(), texts(temp).contains("212.0"));
		assertEquals(asList(1201.0, 1302.0, 1403.0),
				last3(ys(series(graph(screen.findViewById(R.id.graphVoltage))).get(0))));

		// A static flag; it is reset below so the final export runs in the full version.
		BigBrotherActivity.isLimitedVersion = true;
		shadowOf(screen).clickMenuItem(R.id.battery_menu_export);
		// The notice's positive button starts a VIEW intent for the store link.
		MainScreenTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(BigBrotherActivity.marketUrl, store.getDataString());
		// With the notice shown, no CPU export file is written.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cpumonitor_cpulvl.txt").exists());
		BigBrotherActivity.isLimitedVersion = false;
		exportFailsWithoutStorage(screen, R.id.battery_menu_export);
	}

	@Test
	public void processGraphsOfARecordingKeepProcessAndBatteryTimesApart() throws Exception {
		String set = "2026-01-05 10:00:00";
		ProfilerDatabase.startSet(set, set, "MANUAL", System.currentTimeMillis());
		capturePass(set, "com.example.mail", 5, 51200, 1, 1, 90, 300);
		Thread.sleep(1100); // rows are stamped by the clock, and exported to the second
		capturePass(set, "com.example.player", 20, 204800, 7, 2, 89, 310);
		Thread.sleep(1100);
		capturePass(set, "com.example.player", 30, 307200, 9, 3, 88, 320);
		ProcessListActivity list = RecordingsTest.processes(set);

		int player = 0;
		// Finds the player's row by its process_name column, since the list order is not fixed.
		while (!"com.example.player".equals(((Cursor) list.getListAdapter().getItem(player)).getString(
				((Cursor) list.getListAdapter().getItem(player)).getColumnIndex("process_name"))))
			player++;
		MainScreenTest.contextItem(list.getListView(), player, list.getString(R.string.mnuPOLShowDetailedGraphs));
		ProcessDetailsChart2 screen = MainScreenTest.opened(list, ProcessDetailsChart2.class);
		// graphVoltage holds the battery level on this screen, with all three passes, the mail
		// pass included.
		assertEquals(asList(90.0, 89.0, 88.0), ys(series(graph(screen.findViewById(R.id.graphVoltage))).get(0)));

		shadowOf(screen).clickMenuItem(R.id.menu_export);
		List<String> cpu = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "cpumonitor_cpu.txt").toPath());
		List<String> level = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "cpumonitor_battery.txt").toPath());
		assertEquals(asList("time,battery level", time(level.get(1)) + ",90.0", time(level.get(2)) + ",89.0", time(level.get(3)) + ",88.0"), level);
		assertEquals(asList("time,%cpu", time(level.get(2)) + ",20.0", time(level.get(3)) + ",30.0"), cpu);
	}

	/** The last three values: the rows logged after the logger's own first row of this machine's state. */
	static List<Double> last3(List<Double> values) {
		// With fewer than three values, all of them are returned.
		return values.subList(Math.max(0, values.size() - 3), values.size());
	}

	/**
	 * Keeps the values equal to any listed one, in the series' order and with repeats: only([76,
	 * 80, 79, 80], 80, 79) gives [80, 79, 80].
	 */
	static List<Double> only(List<Double> values, double... these) {
		List<Double> kept = new ArrayList<>();
		for (double v : values)
			for (double t : these)
				if (v == t)
					kept.add(v);
		return kept;
	}

	/** The value columns of an export file's data lines. */
	static List<String> values(List<String> lines) {
		List<String> values = new ArrayList<>();
		for (String line : lines.subList(1, lines.size()))
			values.add(line.substring(line.indexOf(',')));
		return values;
	}

	static String time(String exportLine) {
		// The text before the first comma, which is the time column of an export line.
		return exportLine.substring(0, exportLine.indexOf(','));
	}

	/** The plotted points other than the seed at x = 0, as "x:y". */
	static List<String> plotted(GraphViewSeries s) {
		List<String> points = new ArrayList<>();
		for (GraphViewDataInterface p : s.getValues())
			if (p.getX() != 0)
				points.add(p.getX() + ":" + p.getY());
		return points;
	}

	static List<String> sampled(List<?> serviceList) {
		List<String> points = new ArrayList<>();
		// The list is held while it is copied, so a writer that locks the same list can't change
		// it mid-copy.
		synchronized (serviceList) {
			for (Object o : serviceList)
				points.add(((GraphViewDataInterface) o).getX() + ":" + ((GraphViewDataInterface) o).getY());
		}
		return points;
	}

	/** The screen's points are the service's samples. */
	static void assertFollows(List<?> serviceList, GraphViewSeries s) {
		List<String> shown = plotted(s), samples = sampled(serviceList);
		// containsAll allows the screen to show fewer points than the service has sampled, but no
		// point it didn't sample.
		assertTrue(shown + " not in " + samples, samples.containsAll(shown));
	}

	/**
	 * The live screen binds LiveService, which samples CPU (total and per core), clock, memory and
	 * network every second on its own thread: its samples come while the main thread stands still.
	 */
	@Test
	public void liveScreenPlotsTheServiceSamplesWithoutBlockingTheMainThread() throws Exception {
		LiveActivity screen = drawer(startMain(), 7, LiveActivity.class);
		assertNotNull(Host.service(LiveService.class));
		long end = System.currentTimeMillis() + 20000;
		// Each turn advances the shadow clock 250 ms and then sleeps real time so the service
		// thread can sample; it stops at three memory samples or after 20 s.
		while (LiveService.memValues.size() < 3 && System.currentTimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(250));
			Thread.sleep(100);
		}
		assertTrue(LiveService.memValues.size() >= 3);

		// the screen follows them, series by series
		List<List> samples = new ArrayList<>(asList(LiveService.frequencyData, LiveService.memValues, LiveService.rxData, LiveService.txData));
		List<GraphViewSeries> shown = new ArrayList<>(asList(screen.freqSeries, screen.memSeries, screen.rxSeries, screen.txSeries));
		// Only the first 12 cores are compared, however many the machine has.
		for (int core = 0; core < Math.min(screen.cpuCount, 12); core++) {
			samples.add(LiveService.cpuCoreData[core]);
			shown.add(screen.cpuSeries[core]);
		}
		// A HashSet drops repeated points, so each series must show at least two different
		// non-seed points.
		assertTrue(Host.await(() -> shown.stream().allMatch(s -> new java.util.HashSet<>(plotted(s)).size() >= 2), 10000));
		for (int i = 0; i < shown.size(); i++)
			assertFollows(samples.get(i), shown.get(i));
		GraphViewDataInterface[] mem = screen.memSeries.getValues();
		double usedMb = mem[mem.length - 1].getY();
		// The newest used-memory point must lie between zero and the device's total.
		assertTrue(usedMb > 0 && usedMb <= SystemInfo.getTotalMemoryMb(screen));

		double newest = mem[mem.length - 1].getX();
		// shown gives the visible x range, which must span 250 and end at the newest point.
		assertArrayEquals(new double[] { newest - 250, newest }, shown(screen.memGraph), 0.001);
		List<String> cpuTexts = texts(screen.cpuGraph);
		// Core labels run from CPU1 up to the compared core count.
		assertTrue(cpuTexts.toString(), cpuTexts.contains("CPU1") && cpuTexts.contains("CPU" + Math.min(screen.cpuCount, 12)));
		exportFailsWithoutStorage(screen, R.id.menu_export);
	}

	/**
	 * The device's per-uid traffic: uid 10057 receives 5 KB and sends 2 KB each second, at a steady
	 * rate (the chart's ticks are a second apart and may slip by a frame).
	 */
	@Implements(TrafficStats.class)
	public static class UidTraffic extends ShadowTrafficStats {
		@Implementation
		protected static long getUidRxBytes(int uid) {
			// The byte count grows by 5120 for each second of uptime, which is 5 KB/s; every other
			// uid reports UNSUPPORTED.
			return uid == 10057 ? 5120 * SystemClock.uptimeMillis() / 1000 : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			// 2048 bytes per second of uptime, so 2 KB/s sent.
			return uid == 10057 ? 2048 * SystemClock.uptimeMillis() / 1000 : TrafficStats.UNSUPPORTED;
		}
	}

	@Test
	@Config(shadows = UidTraffic.class)
	public void realTimeChartFromTheTaskManagerPlotsTheProcess() throws Exception {
		// The test JVM's own pid is used so that /proc/<pid>/stat exists for the chart and for the
		// check below.
		int pid = (int) ProcessHandle.current().pid();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.player";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.uid = 10057;
		shadowOf(Host.app().getPackageManager()).installPackage(pkg);
		ActivityManager am = (ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE);
		// a process of the package under a "package:suffix" name, whose uid moves traffic
		ActivityManager.RunningAppProcessInfo player = new ActivityManager.RunningAppProcessInfo("com.example.player:remote", pid,
				new String[] { "com.example.player" });
		player.uid = 10057;
		shadowOf(am).setProcesses(asList(player));
		// With this value stored, tapping a task row opens RealTimeProcessChartActivity, which is
		// what the test expects next.
		Host.app().getSharedPreferences(TaskProcessMgrActivity.prefsName, Context.MODE_PRIVATE).edit()
				.putInt("default_tap_action", 3).commit();

		TaskProcessMgrActivity tasks = drawer(startMain(), 6, TaskProcessMgrActivity.class);
		// Lets the task list load its single process before the row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView list = tasks.getListView();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		RealTimeProcessChartActivity chart = MainScreenTest.opened(tasks, RealTimeProcessChartActivity.class);
		// Four one-second ticks; each join waits for that tick's poller to finish before the next.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			chart.statsPoller.join(10000); // the refresh's poller reads /proc on its own thread
		}

		// Everything up to the ")" that ends the command field is dropped, so spaces in the name
		// can't shift fields; token 0 is then the state, field 3.
		String[] stat = new String(Files.readAllBytes(new File("/proc/" + pid + "/stat").toPath())).replaceFirst(".*\\)", "").trim()
				.split("\\s+");
		// Token 21 is field 24, the resident page count; pages × 4 × 1024 bytes / 1048576 gives
		// MB, so 25600 pages are 100 MB.
		long rssMb = Long.parseLong(stat[21]) * 4 * 1024 / 1048576;

		assertTrue(((TextView) chart.findViewById(R.id.txtProcessName)).getText().toString().endsWith("(com.example.player:remote)"));
		GraphView cpu = graph(chart.findViewById(R.id.graphLevel));
		for (double v : ys(series(cpu).get(0)))
			assertTrue(v >= 0 && v <= 100);
		List<Double> mem = ys(series(graph(chart.findViewById(R.id.graphMem))).get(0));
		// A tolerance of 32 MB allows for the resident size changing between the chart's last
		// reading and this one.
		assertEquals(rssMb, mem.get(mem.size() - 1), 32);
		List<GraphViewSeries> net = series(graph(chart.findViewById(R.id.graphNet)));
		// The first two points are zero, and each later tick plots 5 KB received; the sent series
		// below plots 2 KB.
		assertEquals(asList(0.0, 0.0, 5.0, 5.0, 5.0, 5.0), ys(net.get(0)));
		assertEquals(asList(0.0, 0.0, 2.0, 2.0, 2.0, 2.0), ys(net.get(1)));
		GraphViewDataInterface[] points = series(cpu).get(0).getValues();
		double newest = points[points.length - 1].getX();
		// The CPU chart's visible range is also 250 wide and ends at its newest point.
		assertArrayEquals(new double[] { newest - 250, newest }, shown(cpu), 0.001);
	}
}
