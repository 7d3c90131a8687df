/*
 * Checks the home-screen widget end to end, polling the widget's view until the service's thread
 * has written to it, and compares the memory figures with this machine's /proc/meminfo.
 */
package com.torroren.ProcessProfilerP;

import static com.torroren.ProcessProfilerP.MainScreenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The home-screen widget as the launcher adds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetTest {

	@Before
	public void setUp() {
		Host.fresh();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/**
	 * The widget: an added widget starts UpdateWidgetService with its id; the service's own thread fills
	 * it with the CPU use, the clock and this machine's memory, and a tap on it updates it again.
	 */
	@Test
	public void widgetShowsCpuClockAndMemory() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		Intent start = shadowOf(Host.app()).peekNextStartedService();
		assertArrayEquals(new int[] { id }, start.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		long before = System.currentTimeMillis();
		Host.serve();
		// Host.serve must return within a second, which holds only if the service does its
		// sampling off the calling thread.
		assertTrue(System.currentTimeMillis() - before < 1000);
		assertTrue(Host.await(() -> text(widgets.getViewFor(id), R.id.txtCPU).matches("CPU Usage: \\d+%"), 10000));

		assertTrue(text(widgets.getViewFor(id), R.id.txtFreq).matches("Clock: \\d+MHz"));
		long totalKb = 0;
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith("MemTotal:")) {
				// Stripping every non-digit from the MemTotal line leaves its figure in kB.
				totalKb = Long.parseLong(line.replaceAll("\\D", ""));
			}
		}
		// Total is kB divided by 1024 with integer division, after a leading space: 16384000 kB
		// gives " 16000MB".
		assertEquals(" " + totalKb / 1024 + "MB", text(widgets.getViewFor(id), R.id.txtMemTotal));
		int free = Integer.parseInt(text(widgets.getViewFor(id), R.id.txtMemFree).replaceAll("\\D", ""));
		int used = Integer.parseInt(text(widgets.getViewFor(id), R.id.txtMemUsed).replaceAll("\\D", ""));
		// Free and used must add up to exactly the total in MB, so the widget derives one from the
		// other.
		assertEquals(totalKb / 1024, free + used);

		TextView cpu = (TextView) widgets.getViewFor(id).findViewById(R.id.txtCPU);
		cpu.performClick();
		// The old text is cleared so the following poll can only pass once the new update has
		// written again.
		cpu.setText("");
		// Idling the main looper runs the click's pending work, which starts the service again
		// with the widget's id.
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(Host.app()).peekNextStartedService();
		assertArrayEquals(new int[] { id }, again.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		assertTrue(Host.await(() -> text(widgets.getViewFor(id), R.id.txtCPU).startsWith("CPU Usage: "), 10000));
	}
}
