/*
 * Checks the report screen end to end under Robolectric with native graphics. ChartsTest helpers
 * start the main screen, record capture passes and battery readings into one set, and open the
 * report from drawer entry 5. ChartsProbe then reads each GraphView's series names, y values and
 * label texts. The save menu item writes an image under external storage and shows its path in a
 * dialog, and share wraps a send intent for that same file in a chooser. Once storage is removed,
 * both items must turn into error messages and start no activity.
 */
package com.torroren.ProcessProfilerP;

import static com.jjoe64.graphview.ChartsProbe.graph;
import static com.jjoe64.graphview.ChartsProbe.name;
import static com.jjoe64.graphview.ChartsProbe.series;
import static com.jjoe64.graphview.ChartsProbe.texts;
import static com.jjoe64.graphview.ChartsProbe.ys;
import static com.torroren.ProcessProfilerP.ChartsTest.capturePass;
import static com.torroren.ProcessProfilerP.ChartsTest.drawer;
import static com.torroren.ProcessProfilerP.ChartsTest.logBattery;
import static com.torroren.ProcessProfilerP.ChartsTest.startMain;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The report screen, opened from the drawer, charting what the app recorded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReportTest {

	@Before
	public void setUp() {
		ChartsTest.reset();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/**
	 * Lists the graph's series names in series order, which is the order the charts rank their
	 * entries in.
	 */
	static List<String> names(GraphView graph) {
		List<String> names = new ArrayList<>();
		for (GraphViewSeries s : series(graph))
			names.add(name(s));
		return names;
	}

	@Test
	public void reportChartsTheRecordsAndSavesAndSharesAPng() throws Exception {
		// The main screen is started first because drawer(main, 5, ...) opens the report from it.
		BigBrotherActivity main = startMain();
		long now = System.currentTimeMillis();
		String set = "2026-01-05 10:00:00";
		ProfilerDatabase.startSet(set, set, "MANUAL", now);
		// Timed two hours before now, so this pass is outside the hour before the hottest reading
		// but still counts in the all-time charts.
		capturePass(set, now - 2 * 3600000L, "com.example.night", 90, 409600, 50, 50, 95, 280);
		// Three passes for the player against one each for mail and night, so the count chart
		// ranks the player first.
		for (int i = 0; i < 3; i++)
			capturePass(set, now, "com.example.player", 40, 204800, 30, 10, 81, 300);
		capturePass(set, now, "com.example.mail", 10, 102400, 2, 1, 80, 300);
		logBattery(80, 300, 3900, 40, 1200, 20);
		logBattery(70, 320, 3880, 99, 1400, 60);
		ReportActivity report = drawer(main, 5, ReportActivity.class);

		GraphView common = graph(report.findViewById(R.id.graph1));
		assertEquals(asList("com.example.player", "com.example.mail", "com.example.night"), names(common));
		// Series 0 holds one y per app in name order: 3 passes for the player, then 1 each for
		// mail and night.
		assertEquals(asList(3.0, 1.0, 1.0), ys(series(common).get(0)).subList(0, 3));
		List<String> commonTexts = texts(common);
		assertTrue(commonTexts.toString(), commonTexts.containsAll(names(common)));
		GraphView maxMemory = graph(report.findViewById(R.id.graph4));
		assertEquals(asList("com.example.night", "com.example.player", "com.example.mail"), names(maxMemory));
		// Worked: the 409600, 204800 and 102400 given to capturePass, each divided by 1024, give
		// 400, 200 and 100, ranked largest first.
		assertEquals(asList(400.0, 200.0, 100.0), ys(series(maxMemory).get(0)).subList(0, 3));
		// The hottest reading was just now: the apps busy in the hour before it, not those of two hours ago.
		assertEquals(asList("com.example.player", "com.example.mail"), names(graph(report.findViewById(R.id.graph6b))));

		// Time charts: one bar a day or an hour, labelled with it.
		String hour = new SimpleDateFormat("HH", Locale.getDefault()).format(now);
		GraphView hourlyTemp = graph(report.findViewById(R.id.graph10a));
		// Picks the bar labelled with the current hour formatted as HH, and expects the larger of
		// the two logged readings, 99 rather than 40.
		assertEquals(210.0, ys(series(hourlyTemp).get(0)).get(names(hourlyTemp).indexOf(hour)), 0); // 99 C in F
		assertTrue(texts(hourlyTemp).contains(hour));
		String today = new SimpleDateFormat("dd", Locale.getDefault()).format(now);
		assertTrue(texts(graph(report.findViewById(R.id.graph7))).contains(today));
		// The title of the hourly temperature chart is the string resource with the unit appended.
		assertEquals(report.getString(R.string.reportTitleMaxCpuTempPerHOur) + " [F]",
				((TextView) report.findViewById(R.id.txtgraph10a)).getText().toString());

		shadowOf(report).clickMenuItem(R.id.menu_item_reportsave);
		// The dialog's message is the saved file's path, used below both to read the file and to
		// match the shared stream.
		String path = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		File png = new File(path);
		assertEquals(Environment.getExternalStorageDirectory(), png.getParentFile());
		// The name is the prefix, twelve digits and the extension.
		assertTrue(png.getName(), png.getName().matches("cpumonitor_\\d{12}\\.png"));
		byte[] head = Files.readAllBytes(png.toPath());
		assertEquals("\u00ff\u00d8\u00ff", new String(head, 0, 3, "ISO-8859-1")); // JPEG, as shared

		shadowOf(report).clickMenuItem(R.id.menu_item_reportshare);
		// getNextStartedActivity consumes the intent it returns, so the final null check sees only
		// what the later share started.
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(BigBrotherActivity.webMarketUrl));

		// with the storage gone, saving and sharing say so, and nothing is shared
		ChartsTest.storageGone();
		shadowOf(report).clickMenuItem(R.id.menu_item_reportsave);
		assertTrue(RecordingsTest.shownMessage().startsWith("Error saving:"));
		shadowOf(report).clickMenuItem(R.id.menu_item_reportshare);
		assertTrue(RecordingsTest.shownMessage().startsWith("Error printing:"));
		// Null shows that the failed share started no chooser.
		assertNull(shadowOf(report).getNextStartedActivity());
	}
}
