/*
 * Shows live line graphs of per-core CPU use, CPU frequency, memory and network RX/TX, fed by
 * samples held in LiveService's static lists. onCreate binds the service, allocates the sample
 * lists on a fresh start, builds the four graphs in setupGraphs and posts refreshTask on the
 * handler. refreshGraphs adopts the service's lists, trims them at maxPoints and appends each
 * list's newest point to its series. Series points are flattened into the Bundle in
 * onSaveInstanceState and rebuilt in onRestoreInstanceState. The export menu writes the collected
 * lists as comma-separated text files to external storage, except in the limited version, which
 * only shows a notice.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphView.LegendAlign;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 
 *         This class contains logic to display the various graphs.
 * 
 */

@SuppressLint("NewApi")
public class LiveActivity extends SherlockActivity {

	/**
	 * Loaded with an ad request in the limited version and hidden otherwise, both in onCreate.
	 */
	private AdView adView;

	// Remember some things for later
	LineGraphView cpuGraph, freqGraph, memGraph, netGraph;
	/**
	 * One series per CPU core, where index 0 is legend CPU1. setupGraphs fills it only when
	 * cpuCount is already set, so on a restored start the series come from onRestoreInstanceState
	 * instead.
	 */
	GraphViewSeries[] cpuSeries;
	GraphViewSeries freqSeries, memSeries, rxSeries, txSeries;
	/**
	 * Lists of GraphViewData samples, one per core. refreshGraphs replaces them with the service's
	 * lists, so after the first refresh they share list objects with LiveService, and removals
	 * made here also change the service's data.
	 */
	List[] cpuData;
	List freqData, memData, txData, rxData;

	private static boolean initialized = false;

	/**
	 * maxPoints caps both the sample lists, which are trimmed in refreshGraphs, and each series'
	 * history through appendData.
	 */
	int cpuCount = 0, refreshInterval = 1000, maxPoints = 4500;
	/**
	 * Width in X units of the initial viewport set on all four graphs, starting at X=10.
	 */
	private int viewWindow = 250;

	double lastRxRate = 0.0, lastTxRate = 0.0;
	/**
	 * Right edge used when refreshGraphs shifts the viewports after trimming; onCreate resets it
	 * to 0 on a fresh start.
	 */
	long elapsedSeconds = 0;
	boolean active = true;

	/**
	 * Created while the activity is constructed on the main thread, so anything it runs executes
	 * there and may touch views.
	 */
	final Handler handler = new Handler();
	/**
	 * Posted by scheduleRefresh and onCreate, and removed in onDestroy.
	 */
	Runnable refreshTask = new LiveActivityPollRunnable(this);

	private long lastRxTotal = 0, lastTxTotal = 0;
	private int rxTick = 0, txTick = 0;

	/**
	 * Checked for null in onDestroy before sending; a null value skips the message, but the
	 * service is still unbound.
	 */
	Messenger serviceMessenger = null;
	/**
	 * Set by bindLiveService when a bind is requested and cleared in onDestroy after unbinding;
	 * while it is true, refreshGraphs cannot trigger another bind.
	 */
	boolean bound;

	/**
	 * Compared in refreshGraphs against the class names of running services, so it must equal
	 * LiveService's fully qualified name for the check to find it.
	 */
	static String serviceClassName = "com.torroren.ProcessProfilerP.LiveService";

	/**
	 * The same connection object is passed to bindService and unbindService, since unbinding
	 * requires the instance that was bound.
	 */
	private ServiceConnection serviceConnection = new LiveActivityServiceConnection(
			this);

	/**
	 * Schedules the next refresh of the graphs
	 */
	private void scheduleRefresh() {
		// Removing first keeps at most one pending refreshTask post. Without it, calls from both
		// onCreate and onRestoreInstanceState would stack extra refreshes.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 1500);
	}

	/**
	 * Draws the graphs
	 */
	private void setupGraphs(float textSize) {

		// **************************************
		// CPU
		// **************************************
		cpuGraph = new LiveActivityCpuGraph(this, this,
				getString(R.string.chartCpuUtilization));

		// Colors are indexed by core number minus one, and there are twelve. A thirteenth core
		// throws in the lookup, is logged by the catch and gets no series.
		String[] cpuColors = new String[] { "518DFC", "29f500", "FA0000",
				"FFF708", "DB89F0", "f84a7a", "EB5331", "f17a7a", "f81a7a",
				"f82a7a", "f83a7a", "f84a7a" };
		// On a restored start cpuCount is still 0 here, because onCreate only sets it on a fresh
		// start. This loop then adds nothing, and onRestoreInstanceState adds the CPU series
		// later.
		for (int n = 1; n <= cpuCount; n++) {
			try {
				this.cpuSeries[n - 1] = new GraphViewSeries("CPU" + n,
						new GraphViewSeriesStyle(
								Color.parseColor("#" + cpuColors[n - 1]), 2),
						new GraphViewData[] { new GraphViewData(0.0, 0.0) });
				cpuGraph.addSeries(this.cpuSeries[n - 1]);
			} catch (Exception e) {
				DeviceUtils.logException("GRAP1", e);
			}
		}

		cpuGraph.setLegendWidth(140);
		cpuGraph.setLegendAlign(LegendAlign.TOP);
		cpuGraph.setShowLegend(true);
		cpuGraph.setScalable(true);
		cpuGraph.setViewPort(10, viewWindow); // 4 minutes
		cpuGraph.setScrollable(true);
		// Arguments are max then min, so the Y axis is pinned to 0..100, matching percentage
		// values.
		cpuGraph.setManualYAxisBounds(100, 0);
		cpuGraph.getGraphViewStyle().setGridColor(
				getResources().getColor(R.color.light_grey));
		cpuGraph.getGraphViewStyle().setHorizontalLabelsColor(
				getResources().getColor(R.color.gray4));
		cpuGraph.getGraphViewStyle().setVerticalLabelsColor(
				getResources().getColor(R.color.darker_green));
		cpuGraph.getGraphViewStyle().setTextSize(textSize);
		cpuGraph.invalidate();
		LinearLayout layout = (LinearLayout) findViewById(R.id.graphLevel);

		layout.addView(cpuGraph);

		// **************************************
		// FREQUENCY
		// **************************************

		freqSeries = new GraphViewSeries(getString(R.string.chartFreq),
				new GraphViewSeriesStyle(Color.BLUE, 2), new GraphViewData[] {
						new GraphViewData(0, 0.0d) });
		freqGraph = new LiveActivityFreqGraph(this, this,
				getString(R.string.chartFreq));
		long minFrequencyKhz = 0, maxFrequencyKhz = 0;

		// If either lookup throws, both bounds end as 0: min is only assigned after max succeeds,
		// and the catch resets max.
		try {
			maxFrequencyKhz = SystemInfo.getMaxCpuFreq();
			minFrequencyKhz = SystemInfo.getMinCpuFreq();

		} catch (Exception e) {
			maxFrequencyKhz = 0;
			DeviceUtils.appendExceptionToLog(e.getMessage(), e);
		}

		freqGraph.addSeries(freqSeries); // data
		freqGraph.setScalable(false);

		freqGraph.setViewPort(10, viewWindow); // 4 minutes
		freqGraph.setScrollable(true);
		// The axis is fixed to the range reported by SystemInfo rather than scaled to the data.
		freqGraph.setManualYAxisBounds(maxFrequencyKhz, minFrequencyKhz);

		freqGraph.getGraphViewStyle().setGridColor(
				getResources().getColor(R.color.light_grey));
		freqGraph.getGraphViewStyle().setHorizontalLabelsColor(
				getResources().getColor(R.color.gray4));
		freqGraph.getGraphViewStyle().setVerticalLabelsColor(
				getResources().getColor(R.color.darker_green));
		freqGraph.getGraphViewStyle().setTextSize(textSize);

		freqGraph.setScrollContainer(true);
		freqGraph.setScrollbarFadingEnabled(true);

		LinearLayout freqLayout = (LinearLayout) findViewById(R.id.graphFreq);
		// A LinearLayout skips its own drawing by default; clearing the flag lets it draw.
		freqLayout.setWillNotDraw(false);
		freqLayout.addView(freqGraph);

		// **************************************
		// MEMORY
		// **************************************

		memSeries = new GraphViewSeries(getString(R.string.chartMemory),
				new GraphViewSeriesStyle(Color.BLUE, 2),
				new GraphViewData[] { new GraphViewData(0, 0.0d) });
		memGraph = new LiveActivityMemGraph(this, this,
				getString(R.string.chartMemory));
		// The memory axis runs from 0 to the total reported by getTotalMemoryMb.
		long maxMemory = SystemInfo.getTotalMemoryMb(this);

		memGraph.addSeries(memSeries); // data
		memGraph.setScalable(true);
		memGraph.setViewPort(10, viewWindow); // 4 minutes
		memGraph.setScrollable(true);
		memGraph.setManualYAxisBounds(maxMemory, 0);
		memGraph.getGraphViewStyle().setGridColor(
				getResources().getColor(R.color.light_grey));
		memGraph.getGraphViewStyle().setHorizontalLabelsColor(
				getResources().getColor(R.color.gray4));
		memGraph.getGraphViewStyle().setVerticalLabelsColor(
				getResources().getColor(R.color.darker_green));
		memGraph.getGraphViewStyle().setTextSize(textSize);

		LinearLayout memLayout = (LinearLayout) findViewById(R.id.graphMem);
		memLayout.setWillNotDraw(false);
		memLayout.addView(memGraph);

		memGraph.setScrollContainer(true);
		memGraph.setScrollbarFadingEnabled(true);

		// **************************************
		// NETWORK
		// **************************************

		rxSeries = new GraphViewSeries("RX", new GraphViewSeriesStyle(
				Color.BLUE, 2), new GraphViewData[] { new GraphViewData(0, 0.0d) });

		txSeries = new GraphViewSeries("TX", new GraphViewSeriesStyle(
				Color.BLACK, 2), new GraphViewData[] { new GraphViewData(0, 0.0d) });
		netGraph = new LiveActivityNetGraph(this, this,
				getString(R.string.chartNetUtilization));
		// Unlike the other three graphs, the network graph gets no manual Y bounds, so GraphView
		// scales its axis from the data.
		netGraph.setShowLegend(true);

		netGraph.addSeries(rxSeries);
		netGraph.addSeries(txSeries);

		netGraph.setScalable(true);
		netGraph.setViewPort(10, viewWindow); // 4 minutes
		netGraph.setScrollable(true);

		netGraph.getGraphViewStyle().setGridColor(
				getResources().getColor(R.color.light_grey));
		netGraph.getGraphViewStyle().setHorizontalLabelsColor(
				getResources().getColor(R.color.gray4));
		netGraph.getGraphViewStyle().setVerticalLabelsColor(
				getResources().getColor(R.color.darker_green));
		netGraph.getGraphViewStyle().setTextSize(textSize);

		LinearLayout netLayout = (LinearLayout) findViewById(R.id.graphNet);
		netLayout.setWillNotDraw(false);
		netLayout.addView(netGraph);

		netGraph.setScrollContainer(true);
		netGraph.setScrollbarFadingEnabled(true);
	}

	/**
	 * Takes the latest samples collected by the service and appends them to
	 * the graphs. Binds the service again if it is no longer running.
	 */
	void refreshGraphs() {
		try {
			// Passing Integer.MAX_VALUE asks for every running service, so the class-name scan
			// below sees them all.
			Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningServices(Integer.MAX_VALUE).iterator();
			boolean running = false;
			while (iterator.hasNext()) {
				ActivityManager.RunningServiceInfo info = iterator.next();
				if (serviceClassName.equals(info.service.getClassName())) {
					running = true;
					break;
				}
			}
			// bindLiveService returns at once while bound is true, so a bind is only requested
			// when no earlier request is recorded.
			if (!running) {
				bindLiveService();
			}

			// Each list is adopted only when non-empty, so an empty service list leaves the
			// previous list in place. These are references, not copies.
			if (LiveService.frequencyData.size() > 0) {
				this.freqData = LiveService.frequencyData;
			}
			if (LiveService.memValues.size() > 0) {
				this.memData = LiveService.memValues;
			}
			if (LiveService.rxData.size() > 0) {
				this.rxData = LiveService.rxData;
			}
			if (LiveService.txData.size() > 0) {
				this.txData = LiveService.txData;
			}
			if (LiveService.cpuCoreData.length > 0) {
				// clone() of the array is shallow: the array is new, but each element is the same
				// list the service holds.
				this.cpuData = LiveService.cpuCoreData.clone();
			}

			// Drop the oldest samples and move the view once the limit is hit
			if (this.cpuData[0].size() > maxPoints) {
				this.freqData.remove(0);
				this.memData.remove(0);
				this.rxData.remove(0);
				this.txData.remove(0);
				cpuGraph.setViewPort(elapsedSeconds - maxPoints, maxPoints);
				freqGraph.setViewPort(elapsedSeconds - maxPoints, maxPoints);
				memGraph.setViewPort(elapsedSeconds - maxPoints, maxPoints);
				netGraph.setViewPort(elapsedSeconds - maxPoints, maxPoints);
				for (int n = 0; n < this.cpuData.length; n++) {
					this.cpuData[n].remove(0);
				}
			}
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
			e.printStackTrace();
		}

		// Only the arrays and empty lists are created here. Series objects for these slots come
		// from setupGraphs or onRestoreInstanceState, and appending to a null slot throws and is
		// caught below.
		if (this.cpuSeries == null) {
			this.cpuCount = Runtime.getRuntime().availableProcessors();
			this.cpuSeries = new GraphViewSeries[cpuCount];
			this.cpuData = new ArrayList[cpuCount];
			for (int n = 0; n < cpuCount; n++) {
				try {
					this.cpuData[n] = new ArrayList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		for (int n = 1; n <= this.cpuData.length; n++) {
			if (n > 0) {
				try {
					// Only the newest sample is appended, taken as the last element after copying
					// the list to an array. An empty list gives index -1, throws, and nothing is
					// appended for that core. If no new sample arrived since the last call, the
					// same point is appended again. Passing true scrolls to the end, and maxPoints
					// caps the series length.
					GraphViewData[] values = new GraphViewData[this.cpuData[n - 1]
							.size()];
					this.cpuData[n - 1].toArray(values);
					this.cpuSeries[n - 1].appendData(
							values[this.cpuData[n - 1].size() - 1], true,
							maxPoints);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Same newest-point step for frequency. The empty catch means an empty or null list simply
		// skips this series for this refresh.
		try {
			GraphViewData[] values = new GraphViewData[this.freqData.size()];
			this.freqData.toArray(values);
			freqSeries.appendData(values[this.freqData.size() - 1], true,
					maxPoints);
		} catch (Exception e) {
		}
		try {
			GraphViewData[] values = new GraphViewData[this.memData.size()];
			this.memData.toArray(values);
			memSeries.appendData(values[this.memData.size() - 1], true,
					maxPoints);
		} catch (Exception e) {
		}
		try {
			GraphViewData[] values = new GraphViewData[this.rxData.size()];
			this.rxData.toArray(values);
			rxSeries.appendData(values[this.rxData.size() - 1], true,
					maxPoints);
		} catch (Exception e) {
		}
		try {
			GraphViewData[] values = new GraphViewData[this.txData.size()];
			this.txData.toArray(values);
			txSeries.appendData(values[this.txData.size() - 1], true,
					maxPoints);
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// requestWindowFeature must come before setContentView. It enables the indeterminate
			// progress spinner, which is hidden again further down.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		} catch (Exception e) {

		}

		setContentView(R.layout.live);

		// Look up the AdView as a resource and load a request.

		if (BigBrotherActivity.isLimitedVersion) {
			try {
				adView = (AdView) this.findViewById(R.id.adView);
				adView.setBackgroundColor(getResources().getColor(R.color.gray4));
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				DeviceUtils.logException("ad", e);
			}
		} else {
			// hide ads
			adView = (AdView) this.findViewById(R.id.adView);

			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		}

		try {
			// The bind is requested before the graphs exist; serviceConnection receives the result
			// asynchronously.
			bindLiveService();
		} catch (Exception e) {

		}

		// With saved state, cpuCount and the lists are left unset here; series come back from the
		// bundle and lists from the service. A fresh start allocates one empty list per core and
		// resets the traffic baselines and elapsedSeconds.
		if (savedInstanceState != null) {
			scheduleRefresh();
		} else {
			this.cpuCount = Runtime.getRuntime().availableProcessors();
			this.cpuSeries = new GraphViewSeries[cpuCount];

			this.cpuData = new ArrayList[cpuCount];
			for (int n = 0; n < cpuCount; n++) {
				try {
					this.cpuData[n] = new ArrayList();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			this.freqData = new ArrayList();
			this.memData = new ArrayList();
			this.txData = new ArrayList();
			this.rxData = new ArrayList();

			// TrafficStats totals are device-wide byte counts since boot, recorded here as a
			// starting point.
			this.lastTxTotal = TrafficStats.getTotalTxBytes();
			this.lastRxTotal = TrafficStats.getTotalRxBytes();
			this.elapsedSeconds = 0;

		}

		try {

			// The platform ActionBar is styled here, not the Sherlock one. Any failure while
			// styling it is caught and logged, leaving the bar as it was.
			ActionBar actionBar = getActionBar();

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.ns_menu_snippet5);
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.actionbar_background));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setIcon(new ColorDrawable(getResources().getColor(
					android.R.color.transparent)));
			actionBar
					.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		setProgressBarIndeterminateVisibility(false);
		setProgressBarIndeterminate(false);

		float batteryLowThreshold = BigBrotherActivity.batteryLowThreshold;

		// The chart label size is the x component of the size DeviceUtils computes for this
		// device.
		float textSize = DeviceUtils.getChartSize(this).x;

		// Now draw the charts with the chart text size
		setupGraphs(textSize);

		// This also removes any 1500 ms post made by scheduleRefresh above, so the first refresh
		// is set for 1000 ms in both paths. On a restored start, onRestoreInstanceState then
		// replaces it with a 1500 ms post.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.export_menu, menu);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pending post stops refreshTask from running after the activity is
		// destroyed.
		handler.removeCallbacks(refreshTask);
		if (bound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (serviceMessenger != null) {

				try {
					// Message code 2 is sent with replyTo set to the service's messenger, just
					// before the connection is detached.
					Message msg = Message.obtain(null, 2);
					msg.replyTo = serviceMessenger;
					serviceMessenger.send(msg);

				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			unbindService(serviceConnection);
			bound = false;

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// In the limited version, export only shows a notice dialog, whose buttons are handled by
		// LiveCancelListener and OnActionConf.
		case R.id.menu_export:
			if (BigBrotherActivity.isLimitedVersion) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getText(R.string.featureNotice));
				builder.setCancelable(false);
				builder.setNegativeButton(android.R.string.no,
						new LiveCancelListener(this));
				builder.setPositiveButton(android.R.string.yes,
						new OnActionConf(this));
				AlertDialog alert = builder.create();
				alert.show();
			} else {

				try {
					// All cores go into one file, each block with its own time,%cpuN header. Cores
					// are numbered from 0 here, while the graph legend starts at CPU1.
					StringBuffer sbCpu = new StringBuffer();
					if (this.cpuData != null) {
						for (int n = 0; n < this.cpuData.length; n++) {
							sbCpu.append("time");
							sbCpu.append(",%cpu" + n + "\r\n");
							List l = this.cpuData[n];
							for (int i = 0; i < l.size(); i++) {
								GraphViewData g = (GraphViewData) l.get(i);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"HH:mm:ss");
								// X values are treated as seconds. The cast truncates first and
								// the result is then multiplied to milliseconds, so 3723.9 becomes
								// 3723000, which formats as 01:02:03 in UTC. SimpleDateFormat uses
								// the default time zone.
								Date d = new Date((long) g.valueX * 1000);

								sbCpu.append(sdf.format(d) + ","
										+ g.valueY + "\r\n");
							}
						}
						// writeToStorage throws when storage is not writable. That jumps to the
						// outer catch and skips the remaining exports, but files already written
						// stay.
						writeToStorage("cpumonitor_rt_cpucores.txt", sbCpu);
					}

					StringBuffer sbc = new StringBuffer();
					sbc.append("time");
					sbc.append(",mem[MB]\r\n");

					if (this.memData != null) {
						for (int i = 0; i < this.memData.size(); i++) {
							// A row that fails to convert is skipped without ending the export.
							try {

								GraphViewData g = (GraphViewData) this.memData
										.get(i);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"HH:mm:ss");
								Date d = new Date((long) g.valueX * 1000);
								sbc.append(sdf.format(d) + "," + g.valueY
										+ "\r\n");
							} catch (Exception ex) {

							}
						}
						writeToStorage("cpumonitor_rt_mem.txt", sbc);
					}
					StringBuffer sbf = new StringBuffer();
					sbf.append("time");
					sbf.append(",freq[MHz]\r\n");

					if (this.freqData != null) {
						for (int i = 0; i < this.freqData.size(); i++) {
							try {

								GraphViewData g = (GraphViewData) this.freqData
										.get(i);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"HH:mm:ss");
								Date d = new Date((long) g.valueX * 1000);
								sbf.append(sdf.format(d) + "," + g.valueY
										+ "\r\n");
							} catch (Exception ex) {

							}
						}
						writeToStorage("cpumonitor_rt_freq.txt", sbf);
					}
					StringBuffer sb = new StringBuffer();
					sb.append("time");
					sb.append(",Network[KB/s]\r\n");
					if (this.rxData != null) {
						for (int i = 0; i < this.rxData.size(); i++) {
							try {

								GraphViewData gRx = (GraphViewData) this.rxData
										.get(i);
								// TX is read at RX's index, so rows past the end of a shorter TX
								// list throw and are dropped. Each row holds RX plus TX for that
								// sample.
								GraphViewData gTx = (GraphViewData) this.txData
										.get(i);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"HH:mm:ss");
								Date d = new Date((long) gRx.valueX * 1000);
								sb.append(sdf.format(d) + ","
										+ (gRx.valueY + gTx.valueY)
										+ "\r\n");

							} catch (Exception ex) {

							}
						}
						writeToStorage("cpumonitor_rt_net.txt", sb);
					}

					// Reports the storage root as the location; this is only reached if every
					// write succeeded.
					showInfoDialog("Data saved to "
							+ Environment.getExternalStorageDirectory()
									.getAbsolutePath());

				} catch (Exception e) {
					DeviceUtils.logException("error saving export data", e);
					showInfoDialog("Error saving export data:" + e.getMessage());
				}
			}

			return true;
		// Any other item, including home/up, calls onBackPressed and then the superclass handler.
		default:
			// Any other item (such as the up button) goes back
			onBackPressed();

			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Load saved series data into charts
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This replaces the 1000 ms post from onCreate with one at 1500 ms.
		super.onRestoreInstanceState(savedInstanceState);
		scheduleRefresh();

		if (savedInstanceState != null) {
			// Each series is restored only when its x array is present. The y array is read by the
			// same index, so both must be saved together with equal lengths, as
			// onSaveInstanceState does.
			if (savedInstanceState.getDoubleArray("graphFreqxValues") != null) {
				double[] xValues = savedInstanceState
						.getDoubleArray("graphFreqxValues");
				double[] yValues = savedInstanceState
						.getDoubleArray("graphFreqyValues");

				GraphViewDataInterface[] data = new GraphViewDataInterface[xValues.length];
				for (int i = 0; i < xValues.length; i++) {
					data[i] = new GraphViewData(xValues[i], yValues[i]);

				}
				freqSeries.resetData(data);
			}
		}
		if (savedInstanceState != null) {
			if (savedInstanceState.getDoubleArray("graphMemxValues") != null) {
				double[] xValues = savedInstanceState
						.getDoubleArray("graphMemxValues");
				double[] yValues = savedInstanceState
						.getDoubleArray("graphMemyValues");
				GraphViewDataInterface[] data = new GraphViewDataInterface[xValues.length];
				for (int i = 0; i < xValues.length; i++) {
					data[i] = new GraphViewData(xValues[i], yValues[i]);
				}
				memSeries.resetData(data);
			}
		}

		if (savedInstanceState != null) {
			if (savedInstanceState.getDoubleArray("graphNetRXxValues") != null) {
				double[] xValues = savedInstanceState
						.getDoubleArray("graphNetRXxValues");
				double[] yValues = savedInstanceState
						.getDoubleArray("graphNetRXyValues");
				GraphViewDataInterface[] data = new GraphViewDataInterface[xValues.length];
				for (int i = 0; i < xValues.length; i++) {
					data[i] = new GraphViewData(xValues[i], yValues[i]);
				}

				rxSeries.resetData(data);
			}

		}

		if (savedInstanceState != null) {
			if (savedInstanceState.getDoubleArray("graphNetTXxValues") != null) {
				double[] xValues = savedInstanceState
						.getDoubleArray("graphNetTXxValues");
				double[] yValues = savedInstanceState
						.getDoubleArray("graphNetTXyValues");
				GraphViewDataInterface[] data = new GraphViewDataInterface[xValues.length];
				for (int i = 0; i < xValues.length; i++) {
					data[i] = new GraphViewData(xValues[i], yValues[i]);

				}
				txSeries.resetData(data);

			}

		}
		// cpuCount is set here because on a restored start onCreate left it at 0. These series are
		// then the only CPU series on cpuGraph, since setupGraphs added none.
		cpuCount = Runtime.getRuntime().availableProcessors();
		cpuSeries = new GraphViewSeries[cpuCount];

		String[] cpuColors = new String[] { "518DFC", "29f500", "FA0000",
				"FFF708", "DB89F0", "f84a7a", "EB5331", "f17a7a", "f81a7a",
				"f82a7a", "f83a7a", "f84a7a" };
		for (int n = 1; n <= cpuCount; n++) {
			try {
				cpuSeries[n - 1] = new GraphViewSeries("CPU" + n,
						new GraphViewSeriesStyle(
								Color.parseColor("#" + cpuColors[n - 1]), 2),
						new GraphViewData[] { new GraphViewData(0.0, 0.0) });
				cpuGraph.addSeries(cpuSeries[n - 1]);
			} catch (Exception e) {
				DeviceUtils.logException("GRAP1", e);
			}
		}

		// CPU points use the TX key names with the core index appended, e.g. graphNetTXxValues0
		// for the first core. The suffix alone separates them from the network TX arrays, and
		// onSaveInstanceState writes the same keys.
		try {
			for (int n = 0; n < cpuCount; n++) {
				if (savedInstanceState != null) {
					if (savedInstanceState.getDoubleArray("graphNetTXxValues"
							+ String.valueOf(n)) != null) {
						double[] xValues = savedInstanceState
								.getDoubleArray("graphNetTXxValues"
										+ String.valueOf(n));
						double[] yValues = savedInstanceState
								.getDoubleArray("graphNetTXyValues"
										+ String.valueOf(n));
						GraphViewDataInterface[] data = new GraphViewDataInterface[xValues.length];
						for (int i = 0; i < xValues.length; i++) {
							data[i] = new GraphViewData(xValues[i], yValues[i]);

						}
						cpuSeries[n].resetData(data);

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Small and normal screens are locked to portrait; larger screens follow the sensor in all
		// four orientations.
		if(DeviceUtils.isSmallScreen(this) || DeviceUtils.isNormalScreen(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

	}

	/**
	 * Save the series data so we can restore it later
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Each series is flattened into parallel x and y arrays, because a Bundle stores double
		// arrays but not point objects.
		GraphViewDataInterface[] dataRX = rxSeries.getValues();
		double[] dataRxxValues = new double[dataRX.length];
		double[] dataRxyValues = new double[dataRX.length];
		for (int i = 0; i < dataRX.length; i++) {
			dataRxxValues[i] = dataRX[i].getX();
			dataRxyValues[i] = dataRX[i].getY();

		}
		outState.putDoubleArray("graphNetRXxValues", dataRxxValues);
		outState.putDoubleArray("graphNetRXyValues", dataRxyValues);

		GraphViewDataInterface[] dataFreq = freqSeries.getValues();
		double[] dataFreqxValues = new double[dataFreq.length];
		double[] dataFreqyValues = new double[dataFreq.length];
		for (int i = 0; i < dataFreq.length; i++) {
			dataFreqxValues[i] = dataFreq[i].getX();
			dataFreqyValues[i] = dataFreq[i].getY();

		}
		outState.putDoubleArray("graphFreqxValues", dataFreqxValues);
		outState.putDoubleArray("graphFreqyValues", dataFreqyValues);

		GraphViewDataInterface[] dataMem = memSeries.getValues();
		double[] dataMemxValues = new double[dataMem.length];
		double[] dataMemyValues = new double[dataMem.length];

		for (int i = 0; i < dataMem.length; i++) {
			dataMemxValues[i] = dataMem[i].getX();
			dataMemyValues[i] = dataMem[i].getY();

		}

		outState.putDoubleArray("graphMemxValues", dataMemxValues);
		outState.putDoubleArray("graphMemyValues", dataMemyValues);

		GraphViewDataInterface[] dataTX = txSeries.getValues();
		double[] dataTxxValues = new double[dataTX.length];
		double[] dataTxyValues = new double[dataTX.length];
		for (int i = 0; i < dataTX.length; i++) {
			dataTxxValues[i] = dataTX[i].getX();
			dataTxyValues[i] = dataTX[i].getY();

		}
		
		
		outState.putDoubleArray("graphNetTXxValues", dataTxxValues);
		outState.putDoubleArray("graphNetTXyValues", dataTxyValues);

		try {
			// cpuCount is recomputed from the runtime, not taken from cpuSeries. If cpuSeries is
			// null or shorter, the loop throws, the catch ends it, and later cores are not saved.
			this.cpuCount = Runtime.getRuntime().availableProcessors();

			for (int n = 0; n < cpuCount; n++) {
				double[] dataCpuxValues = new double[this.cpuSeries[n]
						.getValues().length];
				double[] dataCpuyValues = new double[this.cpuSeries[n]
						.getValues().length];

				GraphViewDataInterface[] dataCpu = this.cpuSeries[n].getValues();
				for (int i = 0; i < this.cpuSeries[n].getValues().length; i++) {
					dataCpuxValues[i] = dataCpu[i].getX();
					dataCpuyValues[i] = dataCpu[i].getY();
				}

				outState.putDoubleArray("graphNetTXxValues" + String.valueOf(n),
						dataCpuxValues);
				outState.putDoubleArray("graphNetTXyValues" + String.valueOf(n),
						dataCpuyValues);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The superclass call comes last and adds the view hierarchy state to the same bundle.
		super.onSaveInstanceState(outState);
	}

	void showInfoDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.information));
		builder.setMessage(msg);

		// The neutral close button is handled by LiveDismissListener.
		builder.setNeutralButton(getString(R.string.close), new LiveDismissListener(this));
		builder.show();
	}

	/**
	 * Writes given text to file
	 */
	private static void writeToStorage(String fileName, StringBuffer sb)
			throws IOException {

		// Files go straight into the external storage root, not an app-specific directory.
		File root = Environment.getExternalStorageDirectory();

		// If the storage root is not writable, nothing is written and the caller is told.
		if (root.canWrite()) {

			File exportFile = new File(root, fileName);
			// Passing false opens the file for overwriting, so each export replaces the previous
			// file of the same name.
			FileWriter exportWriter = new FileWriter(exportFile, false);
			BufferedWriter out = new BufferedWriter(exportWriter);

			try {
				out.append(sb.toString());
			} finally {
				// finally closes the writer, flushing its buffer, even if the append fails; the
				// exception still reaches the caller.
				out.close();
			}
		} else {
			throw new IOException("Unable to write to " + root.getAbsolutePath());
		}

	}

	@SuppressWarnings("deprecation")
	final void bindLiveService() {
		// Establish a connection with the service.
		try {
			// Guarded by bound so that repeated calls from refreshGraphs make no duplicate bind
			// requests.
			if (!bound) {

				final Intent intent = new Intent(this, LiveService.class);

				// BIND_AUTO_CREATE creates the service if it is not already running.
				bindService(intent, serviceConnection,
						Context.BIND_AUTO_CREATE);
				// bound is set as soon as the request is made, before serviceConnection hears of a
				// connection and regardless of bindService's return value. A thrown exception
				// leaves it false.
				bound = true;

			}

		} catch (Exception ex) {
			ex.getMessage();

		}

	}

}
