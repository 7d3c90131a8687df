/*
 * Builds a process list and three scrolling line graphs, binds to LiveService, and drives updates
 * with two Handler runnables that are posted only between onResume and onPause. Graph points come
 * from the service's static sample lists through refreshStats, which appends at most the newest
 * point of each list per call. On destroy it sends message 2 through the service messenger, if one
 * was set, before unbinding.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Window;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;
import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Live top tasks: the busiest processes, reloaded every 4 seconds, above graphs of the total CPU
 * use, the CPU frequency and the network traffic sampled by LiveService, updated every 2 seconds.
 */
public class LiveTaskActivity extends SherlockListActivity {

	/**
	 * Both Handlers attach to the thread that creates the activity, so their runnables run on the
	 * main thread.
	 */
	final Handler cpuHandler = new Handler();
	final Handler memHandler = new Handler();
	/**
	 * Stays null until set after binding; onDestroy sends nothing through it while it is null.
	 */
	Messenger serviceMessenger = null;
	ArrayList taskList;
	ProcessListAdapter processAdapter;
	TopProcessSampler liveCapture;

	/**
	 * Each series keeps at most this many points, with appendData dropping the oldest.
	 */
	private static final int maxPoints = 4500;
	/**
	 * This is the width of the visible X range; with X in seconds, 250 shows about four minutes.
	 */
	private static final int viewWindow = 250;

	private GraphViewSeries cpuSeries, freqSeries, rxSeries, txSeries;
	/**
	 * Held as fields so that removeCallbacks can find the exact instances that were posted.
	 */
	private final Runnable refreshRunnable = new LiveTaskRefreshRunnable(this);
	private final Runnable pollRunnable = new LiveTaskPollRunnable(this);
	private ServiceConnection serviceConnection;
	/**
	 * True only when bindService succeeded, so onDestroy never unbinds a connection that was not
	 * bound.
	 */
	private boolean bound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		} catch (Exception e) {
		}
		setContentView(R.layout.live_task);
		setProgressBarIndeterminateVisibility(true);
		setProgressBarIndeterminate(true);

		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		// Called directly, so it completes on this thread before the sampler and graphs are
		// created.
		new LiveTaskSetupRunnable(this).run();
		liveCapture = new TopProcessSampler(this);

		cpuSeries = new GraphViewSeries(getString(R.string.chartCpuUtilization),
				new GraphViewSeriesStyle(Color.BLUE, 2), new GraphViewDataInterface[0]);
		LineGraphView cpuGraph = new LiveTaskCpuGraph(this, this, getString(R.string.chartCpuUtilization));
		cpuGraph.addSeries(cpuSeries);
		// Max comes first: the CPU axis is fixed to 0 to 100, while the other graphs keep the
		// library's scaling.
		cpuGraph.setManualYAxisBounds(100, 0);
		addGraph(cpuGraph, R.id.graphLevel);

		freqSeries = new GraphViewSeries(getString(R.string.chartFreq),
				new GraphViewSeriesStyle(Color.BLUE, 2), new GraphViewDataInterface[0]);
		LineGraphView freqGraph = new LiveTaskFreqGraph(this, this, getString(R.string.chartFreq));
		freqGraph.addSeries(freqSeries);
		addGraph(freqGraph, R.id.graphFreq);

		rxSeries = new GraphViewSeries("RX", new GraphViewSeriesStyle(Color.BLUE, 2), new GraphViewDataInterface[0]);
		txSeries = new GraphViewSeries("TX", new GraphViewSeriesStyle(Color.BLACK, 2), new GraphViewDataInterface[0]);
		LineGraphView netGraph = new LiveTaskNetGraph(this, this, getString(R.string.chartNetUtilization));
		netGraph.addSeries(rxSeries);
		netGraph.addSeries(txSeries);
		netGraph.setShowLegend(true);
		addGraph(netGraph, R.id.graphNet);

		serviceConnection = new LiveTaskServiceConnection(this);
		bound = bindService(new Intent(this, LiveService.class), serviceConnection, Context.BIND_AUTO_CREATE);

		// The intro dialog appears while the stored value is still 0, the default used when it was
		// never saved.
		if (DeviceUtils.getIntPreference("btnRealtimeIntro2", this, 0) == 0) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.information));
			b.setMessage(getString(R.string.live_task_intro));
			b.setNegativeButton(getString(R.string.btnDontShowAgain), new LiveTaskIntroClickListener(this));
			b.setNeutralButton(getString(R.string.close), new LiveTaskCancelListener(this));
			b.show();
		}
	}

	/**
	 * Every graph starts with X from 0 to viewWindow visible and scrollable; the container must be
	 * a LinearLayout or the cast throws.
	 */
	private void addGraph(LineGraphView graph, int containerId) {
		graph.setViewPort(0, viewWindow);
		graph.setScrollable(true);
		((LinearLayout) findViewById(containerId)).addView(graph);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing before posting leaves one pending copy of each runnable even if onResume runs
		// twice.
		cpuHandler.removeCallbacks(refreshRunnable);
		cpuHandler.postDelayed(refreshRunnable, 1000);
		memHandler.removeCallbacks(pollRunnable);
		memHandler.post(pollRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cpuHandler.removeCallbacks(refreshRunnable);
		memHandler.removeCallbacks(pollRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bound) {
			// Send failures are swallowed so that unbinding still happens.
			if (serviceMessenger != null) {
				try {
					// 2 unregisters the client that message 1 registered.
					Message msg = Message.obtain(null, 2);
					msg.replyTo = serviceMessenger;
					serviceMessenger.send(msg);
				} catch (Exception e) {
				}
			}
			unbindService(serviceConnection);
			bound = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	/** Appends the newest LiveService samples to the graphs. */
	void refreshStats() {
		// Each list is checked separately, so one empty list only leaves its own graph unchanged.
		appendLatest(LiveService.cpuData, cpuSeries);
		appendLatest(LiveService.frequencyData, freqSeries);
		appendLatest(LiveService.rxData, rxSeries);
		appendLatest(LiveService.txData, txSeries);
	}

	/**
	 * Only the last sample of data is ever considered, so samples added between two calls are
	 * skipped, not back-filled. Example: a series ending at X 1000 with data ending at 1000 adds
	 * nothing; data ending at 1003 appends only the point at 1003.
	 */
	private static void appendLatest(List data, GraphViewSeries series) {
		if (data == null || data.isEmpty())
			return;
		GraphViewData latest = (GraphViewData) data.get(data.size() - 1);
		GraphViewDataInterface[] values = series.getValues();
		// The service samples every second; a point already shown is not added twice.
		if (values.length > 0 && values[values.length - 1].getX() >= latest.getX())
			return;
		series.appendData(latest, true, maxPoints);
	}
}
