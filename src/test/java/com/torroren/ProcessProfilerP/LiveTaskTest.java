/*
 * Runs one end-to-end pass over the live task screen: it opens the screen from the launcher's
 * drawer, dismisses the intro dialog, waits until the list and three graphs fill, then checks the
 * graphs against LiveService's static series and the first row against its sample. Closing the
 * screen must unbind the service. Each test starts from Host.fresh and ends with Host.shutdown.
 */
package com.torroren.ProcessProfilerP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.torroren.ProcessProfilerP.data.CpuSample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The live task screen (drawer entry 8; MainScreenTest checks its button): the busiest processes
 * of this machine from top (stubs/bin/top) and the graphs fed by LiveService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTaskTest {

	@Before
	public void setUp() {
		// Resets app statics and services so nothing from an earlier test carries into this one.
		Host.fresh();
	}

	@After
	public void tearDown() {
		// Destroys the services so their threads and timers don't run into the next test.
		Host.shutdown();
	}

	/** The graph's newest point is one of the service's last samples (it refreshes every 2 s). */
	private static void shows(List data, double x) {
		// x is the graph's newest X and last is the service's newest sample's X. It passes when x
		// is positive and at most 2 behind: with last 11.5, an x of 10 passes and 9 fails, and an
		// x beyond last also passes.
		double last = ((GraphViewData) data.get(data.size() - 1)).getX();
		assertTrue(x + " " + last, x > 0 && last - x <= 2);
	}

	private static GraphView graph(LiveTaskActivity screen, int container) {
		// Each graph is the first child of its container layout.
		return (GraphView) ((LinearLayout) screen.findViewById(container)).getChildAt(0);
	}

	@Test
	public void listsTopProcessesAndDrawsTheServiceGraphs() {
		BigBrotherActivity main = Host.launch().get();
		MainScreenTest.drawer(main, 8);
		// The drawer entry only records a startActivityForResult, so the test builds the started
		// screen from that intent itself.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LiveTaskActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<LiveTaskActivity> controller = Robolectric.buildActivity(LiveTaskActivity.class, intent).setup();
		LiveTaskActivity screen = controller.get();

		AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.live_task_intro), shadowOf(intro).getMessage().toString());
		// The negative button is the one whose press must store btnRealtimeIntro2 as 1.
		MainScreenTest.click(intro, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Host.prefs().getInt("btnRealtimeIntro2", 0));

		// LiveService was bound and samples; the graphs show its newest points, the list top's rows.
		assertNotNull(Host.service(LiveService.class));
		assertNotNull(screen.serviceMessenger);
		ListView list = screen.getListView();
		// Waits up to 20 s of wall-clock time, pumping services and the main looper, until the
		// list has rows and all three graphs have a positive newest X.
		assertTrue(Host.await(() -> list.getCount() > 0 && graph(screen, R.id.graphLevel).getMaxX(true) > 0
				&& graph(screen, R.id.graphFreq).getMaxX(true) > 0 && graph(screen, R.id.graphNet).getMaxX(true) > 0, 20000));
		double cpuX = graph(screen, R.id.graphLevel).getMaxX(true);
		shows(LiveService.cpuData, cpuX);
		shows(LiveService.frequencyData, graph(screen, R.id.graphFreq).getMaxX(true));
		shows(LiveService.rxData, graph(screen, R.id.graphNet).getMaxX(true));

		// The list holds this machine's busiest processes, as top printed them.
		assertTrue(list.getCount() <= TopProcessSampler.topCount);
		CpuSample first = (CpuSample) list.getItemAtPosition(0);
		// The first child is the first visible row, which matches item 0 because the list has not
		// been scrolled.
		View row = list.getChildAt(0);
		assertEquals(first.getProcessName(), ((TextView) row.findViewById(R.id.processName)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.pid)).getText().toString().contains(String.valueOf(first.getPid())));
		assertTrue(Integer.parseInt(first.getPid()) > 0);
		assertEquals("user:" + first.getPackageName(), ((TextView) row.findViewById(R.id.username)).getText().toString());

		// Both keep refreshing.
		assertTrue(Host.await(() -> graph(screen, R.id.graphLevel).getMaxX(true) > cpuX, 20000));
		controller.pause().stop().destroy();
		// Leaving unbinds the service.
		assertTrue(shadowOf(Host.app()).getUnboundServiceConnections().stream().anyMatch(c -> c instanceof LiveTaskServiceConnection));
	}
}
