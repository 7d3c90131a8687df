/*
 * Builds a scrollable report of bar charts from the profiler's SQLite tables (process samples, CPU
 * temperature and battery level) and lets the user save or share a screenshot of it. onCreate sets
 * up the layout, the ad banner and the action bar, then posts a ReportRefreshRunnable. drawReports
 * runs one query per chart and passes each to renderGraph, which fills a Samples object through
 * loadChartData, turns it into series on a BarGraphView, and hands the view back to be placed in a
 * LinearLayout from the layout. Saving and sharing both go through captureScreen and then
 * saveBitmap; sharing then wraps the saved file in an ACTION_SEND chooser.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfilerP.data.Point;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.Samples;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphView.LegendAlign;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@SuppressLint("NewApi")
public class ReportActivity extends SherlockActivity {
	/**
	 * Reassigned for every series renderGraph adds, so only the last series added to the last
	 * chart stays referenced here.
	 */
	private GraphViewSeries series;

	/**
	 * Looked up in onCreate on both branches: it is loaded with an ad request in the limited
	 * version and hidden otherwise.
	 */
	private AdView adView;
	
	public int  rowLimit = 10;

	/**
	 * Counts positive-CPU rows in torroren_analysis whose date_time is at or after startDate
	 * shifted back by scanInterval hours; with scanInterval 4 the lower bound is
	 * datetime(startDate, '-4 hours'). The upper bound is each row's own datetime(date_time). It
	 * returns -1 when the count throws. drawReports calls it repeatedly with a growing
	 * scanInterval.
	 */
	final int countSamples(String  startDate,int scanInterval){
		
		String query ="select count(*) "  +

				"from torroren_analysis a " +
				" where (a.pct_cpu)>0 and " + 
				
				" date_time between datetime('"+
				startDate
				+"', '-" 
				+ scanInterval 
				+" hours')" + 
				" AND datetime(a.date_time)"+
				" " ;

			query += " order by a.pct_cpu desc ";
		
		// Each database path in this class calls getInstance with the activity and then
		// openWritable before it runs its query.
		ProfilerDatabase.getInstance(ReportActivity.this);
		ProfilerDatabase.openWritable();
		// Stays -1 if countRows throws; the caller's "> 0" test treats that the same as finding no
		// samples.
		int rowCount = -1; 
		try {
			
			rowCount = ProfilerDatabase.countRows(query);
			
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}
		return rowCount;
	}

	/**
	 * Captures the report, saves it, and starts a share chooser with the image, a text body and
	 * the app name as subject. It returns the intent it built, or null after a failure, in which
	 * case an error dialog has already been shown. The options-menu caller ignores the returned
	 * value, because the chooser is started here.
	 */
	private Intent shareReport() {
		Intent i = null;
		try {
			Bitmap reportBitmap = captureScreen();
			String pathToImage = saveBitmap(reportBitmap);
			if (pathToImage != null) {
				Uri uri = Uri.parse("file://" + pathToImage);
				i = new Intent();
				i.setAction(Intent.ACTION_SEND);			
				i.putExtra(Intent.EXTRA_STREAM, uri);
				// The body is the localized invitation text, a blank line, then
				// BigBrotherActivity.webMarketUrl.
				String body =  getString(R.string.Ifoundthisappat)+"\n\n" +
						BigBrotherActivity.webMarketUrl;
				i.putExtra(Intent.EXTRA_TEXT, body );
				i.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name)+"");
				i.setType("image/jpeg");
				startActivity(Intent.createChooser(i, "Share from"));
			}
		} catch (Exception e1) {
			DeviceUtils.logException("error saving report data", e1);
			showMessage("Error printing:" + e1.getMessage());
			i = null;
		}
		return i;
	}
	/**
	 * Reads up to 13 rows: column 0 is the label and column 1 the value, read as an int. A row
	 * ('procA', 37.0) gives labels[0] = "procA" and values[0] = 37. The report's queries use LIMIT
	 * 8, 10 or 12, so they fit the arrays.
	 */
	private Samples loadChartData(String qry) {	
		Samples plot = new Samples();
		// Slots past the last row keep 0.0 and null; renderGraph relies on the null label to skip
		// them.
		double[] values  = new double[13];	
		String[] labels  = new String[13];	
		
		ProfilerDatabase.getInstance(ReportActivity.this);
		ProfilerDatabase.openWritable();
		
		try {
			int i = 0;
			Cursor c = ProfilerDatabase.runQuery(qry);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and every label stays null.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String desc = c.getString(0);
				// getInt drops any fractional part, which is why the queries round their
				// aggregates before returning them.
				int value = c.getInt(1);
				values[i] = value;
				labels[i] = desc;

				c.moveToNext();
				i++;
			}
			// Reached only if the loop finishes; if the query or the loop throws, the exception is
			// only logged and plot is returned without these arrays set.
			plot.names = labels;
			plot.values = values;
			c.close();
		} catch (Exception e1) {
			DeviceUtils.logException(e1.getMessage(), e1);
		}
		return plot;
	}

	/**
	 * The name only goes down to the minute, so two saves in the same minute write to the same
	 * file and the second replaces the first. The data is written as JPEG despite the .png name,
	 * which matches the image/jpeg type used when sharing. A failed write is logged and thrown on,
	 * so the callers show their error instead of the path.
	 */
	private static String saveBitmap(Bitmap bitmap) {
		Date now = new Date();
		// The pattern gives 12 digits: year, month, day, hour and minute.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyyMMddHHmm");

		String nowDateTime = sdf.format(now);
		String filename = "cpumonitor_" + nowDateTime + ".png";
		// The file goes at the root of external storage, not into an app-specific directory.
		File imagePath = new File(Environment.getExternalStorageDirectory()
				+ "/" + filename);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}
		return imagePath.getAbsolutePath();
	}

	/**
	 * Rebuilds every chart on the report from the current database contents. Each chart follows
	 * the same steps: build a query, render it into a new BarGraphView, clear the matching
	 * LinearLayout, add the view and set the title text. The CPU-temperature section is the only
	 * part that can be hidden, which happens when no peak time or no nearby samples are found.
	 */
	static void drawReports(ReportActivity activity) {
		ProfilerDatabase.getInstance(activity);
		ProfilerDatabase.openWritable();
		int sampleCount;
		try {
			// If the count fails, it is treated as 0, so the no-data message below is shown.
			sampleCount = ProfilerDatabase.countRows("select count(*) from torroren_analysis");
		} catch (Exception e) {
			e.printStackTrace();
			sampleCount = 0;
		}
		// With fewer than 5 samples the user gets the no-data dialog, but drawing still goes on
		// and the charts may be empty.
		if (sampleCount < 5) {
			activity.showMessage((String) activity.getText(R.string.batteryChartNoData));
		}

		// Excludes the sampler's own entries ('top') and this app's own process and label names
		// from the per-process charts.
		String ownProcessFilter = "where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler'and process_name <> 'CPU Monitor Advanced Pro' and process_name <> 'CPU Monitor Advanced') ";

		// Counts samples per process and keeps the 10 most frequent. Beyond the shared filter,
		// this chart also drops processes owned by the system and root users.
		String commonProcsQuery = "select process_name, count(*) samples from torroren_analysis where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler'and process_name <> 'CPU Monitor Advanced Pro' and process_name <> 'CPU Monitor Advanced' and user_name <> 'system' and user_name <> 'root') "
				+ " group by process_name "
				+ " order by count(*) desc"
				+ " LIMIT 10";
		BarGraphView commonProcsView = new BarGraphView(activity, "", true);
		activity.renderGraph(commonProcsView, commonProcsQuery, false);
		LinearLayout commonProcsLayout = (LinearLayout) activity.findViewById(R.id.graph1);
		// Only the container skips its own onDraw; the chart added as its child still draws.
		commonProcsLayout.setWillNotDraw(true);
		// Clearing first means a second run of drawReports replaces the chart instead of stacking
		// another one beside it.
		commonProcsLayout.removeAllViews();
		commonProcsLayout.addView(commonProcsView);
		((TextView) activity.findViewById(R.id.txtgraph1))
				.setText(activity.getString(R.string.reportTitleMostCommonProcs));

		// One bar per process for its highest recorded CPU percentage, showing the 10 highest.
		String maxCpuQuery = "select process_name, round(max(pct_cpu))  from torroren_analysis  " + ownProcessFilter
				+ " group by process_name "
				+ " order by max(pct_cpu) DESC"
				+ " LIMIT 10";
		BarGraphView maxCpuView = new BarGraphView(activity, "", true);
		activity.renderGraph(maxCpuView, maxCpuQuery, false);
		LinearLayout maxCpuLayout = (LinearLayout) activity.findViewById(R.id.graph2);
		maxCpuLayout.setWillNotDraw(true);
		maxCpuLayout.removeAllViews();
		maxCpuLayout.addView(maxCpuView);
		((TextView) activity.findViewById(R.id.txtgraph2)).setText(activity.getString(R.string.reportTitleMostMaxCPU));

		String avgCpuQuery = "select process_name, round(avg(pct_cpu))  from torroren_analysis  " + ownProcessFilter
				+ " group by process_name "
				+ " order by avg(pct_cpu) DESC"
				+ " LIMIT 10";
		BarGraphView avgCpuView = new BarGraphView(activity, "", true);
		activity.renderGraph(avgCpuView, avgCpuQuery, false);
		LinearLayout avgCpuLayout = (LinearLayout) activity.findViewById(R.id.graph3);
		avgCpuLayout.setWillNotDraw(true);
		avgCpuLayout.removeAllViews();
		avgCpuLayout.addView(avgCpuView);
		((TextView) activity.findViewById(R.id.txtgraph3)).setText(activity.getString(R.string.reportTitleMostAVGCPU));

		// Converts KB to MB, so a peak of 204800 KB plots as 200. "as integer" only names the
		// result column; the value is still read with getInt in loadChartData.
		String maxMemoryQuery = "select process_name, round((max(memoryKB))/1024) as integer  from torroren_analysis  " + ownProcessFilter
				+ " group by process_name "
				+ " order by max(memoryKB) DESC"
				+ " LIMIT 10";
		BarGraphView maxMemoryView = new BarGraphView(activity, "", true);
		activity.renderGraph(maxMemoryView, maxMemoryQuery, false);
		LinearLayout maxMemoryLayout = (LinearLayout) activity.findViewById(R.id.graph4);
		maxMemoryLayout.setWillNotDraw(true);
		maxMemoryLayout.removeAllViews();
		maxMemoryLayout.addView(maxMemoryView);
		((TextView) activity.findViewById(R.id.txtgraph4))
				.setText(activity.getString(R.string.reportTitleMostMaxMemory));

		String avgMemoryQuery = "select process_name, round((avg(memoryKB))/1024)  from torroren_analysis  " + ownProcessFilter
				+ " group by process_name "
				+ " order by avg(memoryKB) DESC"
				+ " LIMIT 10";
		BarGraphView avgMemoryView = new BarGraphView(activity, "", true);
		activity.renderGraph(avgMemoryView, avgMemoryQuery, false);
		LinearLayout avgMemoryLayout = (LinearLayout) activity.findViewById(R.id.graph5);
		avgMemoryLayout.setWillNotDraw(true);
		avgMemoryLayout.removeAllViews();
		avgMemoryLayout.addView(avgMemoryView);
		((TextView) activity.findViewById(R.id.txtgraph5))
				.setText(activity.getString(R.string.reportTitleMostAvgMemory));

		// Total received plus transmitted amount per process, showing the 10 largest totals.
		String netUsedQuery = "select process_name, sum(rx + tx) as integer  from torroren_analysis  " + ownProcessFilter
				+ " group by process_name "
				+ " order by  sum(rx + tx)  DESC"
				+ " LIMIT 10";
		BarGraphView netUsedView = new BarGraphView(activity, "", true);
		activity.renderGraph(netUsedView, netUsedQuery, false);
		LinearLayout netUsedLayout = (LinearLayout) activity.findViewById(R.id.graph6);
		netUsedLayout.setWillNotDraw(true);
		netUsedLayout.removeAllViews();
		netUsedLayout.addView(netUsedView);
		((TextView) activity.findViewById(R.id.txtgraph6)).setText(activity.getString(R.string.reportTitleMostNetUsed));

		// In SQLite, a bare column next to a single max() takes its value from the row holding
		// that maximum, so the first column is the time of the hottest reading in the last day.
		String peakTempQuery = " select date_time,max(cpu_temp) from torroren_cputemp t "
				+ " where date_time between datetime('now', '-1 days') AND datetime('now', 'localtime') "
				+ " limit 1 ";
		String peakTempTime;
		try {
			peakTempTime = ProfilerDatabase.queryFirstString(peakTempQuery);
		} catch (Exception e) {
			e.printStackTrace();
			peakTempTime = "";
		}
		// A failed or empty lookup hides the graph, its title and the title's layout in the else
		// branch.
		if (peakTempTime != null && !peakTempTime.equals("")) {
			// double the scan window until samples are found before the peak temperature time
			int scanInterval = 1;
			// Windows of 1, 2, 4, 8, 16, 32 and 64 hours are tried in turn. If none finds samples,
			// the next value is 128, which passes 72 and becomes 0. A -1 error result from
			// countSamples also keeps the loop doubling.
			while (true) {
				if (scanInterval >= 72) {
					scanInterval = 0;
					break;
				}
				if (activity.countSamples(peakTempTime, scanInterval) > 0) {
					DeviceUtils.logMessage("fndtmpcpua:" + scanInterval);
					break;
				}
				scanInterval *= 2;
			}
			if (scanInterval > 0) {
				// The window is scanInterval hours, as countSamples counted it.
				String tempAppsQuery = "select  a.process_name, max(a.pct_cpu) from torroren_analysis a  where (a.pct_cpu)>0 and  date_time between datetime('"
						+ peakTempTime + "', '-" + scanInterval + " hours') AND datetime(a.date_time) "
						+ " group by  a.process_name "
						+ " order by a.pct_cpu desc "
						+ " limit 8 ";
				BarGraphView tempAppsView = new BarGraphView(activity, "", true);
				activity.renderGraph(tempAppsView, tempAppsQuery, false);
				LinearLayout tempAppsLayout = (LinearLayout) activity.findViewById(R.id.graph6b);
				tempAppsLayout.setWillNotDraw(true);
				tempAppsLayout.removeAllViews();
				tempAppsLayout.addView(tempAppsView);
				((TextView) activity.findViewById(R.id.txtgraph6b))
						.setText(activity.getString(R.string.reportTitleAppCpuTemp));
			} else {
				// No window up to 64 hours held samples, so the whole temperature-apps section is
				// removed from the layout.
				LinearLayout tempAppsLayout = (LinearLayout) activity.findViewById(R.id.graph6b);
				tempAppsLayout.setWillNotDraw(true);
				tempAppsLayout.removeAllViews();
				tempAppsLayout.setVisibility(View.GONE);
				((TextView) activity.findViewById(R.id.txtgraph6b)).setVisibility(View.GONE);
				((LinearLayout) activity.findViewById(R.id.layout_txtgraph6b)).setVisibility(View.GONE);
			}
		} else {
			((LinearLayout) activity.findViewById(R.id.graph6b)).setVisibility(View.GONE);
			((LinearLayout) activity.findViewById(R.id.layout_txtgraph6b)).setVisibility(View.GONE);
			((TextView) activity.findViewById(R.id.txtgraph6b)).setVisibility(View.GONE);
		}

		// Average battery level per day of the month over the last 10 days; the labels are
		// two-digit day strings.
		String battDailyQuery = "select strftime('%d', date_time) as text, round(avg(level))  from torroren_battery "
				+ " where date_time between datetime('now', '-10 days') AND datetime('now', 'localtime') "
				+ "group by strftime('%d', date_time) "
				+ "order by strftime('%d', date_time)  asc "
				+ "limit 10";
		// The third argument is false for the time-series charts and true for the per-process
		// charts. It pairs with renderGraph's isTimeSeries flag, which is true for these charts.
		BarGraphView battDailyView = new BarGraphView(activity, "", false);
		activity.renderGraph(battDailyView, battDailyQuery, true);
		LinearLayout battDailyLayout = (LinearLayout) activity.findViewById(R.id.graph7);
		battDailyLayout.setWillNotDraw(true);
		battDailyLayout.removeAllViews();
		battDailyLayout.addView(battDailyView);
		((TextView) activity.findViewById(R.id.txtgraph7))
				.setText(activity.getString(R.string.reportTitleMostAvgBattLevel));

		String maxTempDailyQuery;
		String maxTempDailyUnit;
		// The Fahrenheit branch converts the stored value with C*9/5+32, so 45 becomes 113. The
		// else branch labels the stored value as Celsius.
		if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit) {
			maxTempDailyQuery = "select strftime('%d', date_time) as text, round( ((max(cpu_temp)*9)/5)+32  )  from torroren_cputemp "
					+ " where date_time between  datetime('now', '-10 days') AND datetime('now', 'localtime')  "
					+ " group by strftime('%m', date_time) ,strftime('%d', date_time) "
					+ " order by strftime('%m', date_time) desc,strftime('%d', date_time)  asc "
					+ " limit 10";
			maxTempDailyUnit = " [F]";
		} else {
			maxTempDailyQuery = "select strftime('%d', date_time) as text, round(max(cpu_temp))  from torroren_cputemp "
					+ " where date_time between  datetime('now', '-10 days') AND datetime('now', 'localtime')  "
					+ " group by strftime('%m', date_time) ,strftime('%d', date_time) "
					+ " order by strftime('%m', date_time) desc,strftime('%d', date_time)  asc "
					+ " limit 10";
			maxTempDailyUnit = " [C]";
		}
		BarGraphView maxTempDailyView = new BarGraphView(activity, "", false);
		activity.renderGraph(maxTempDailyView, maxTempDailyQuery, true);
		LinearLayout maxTempDailyLayout = (LinearLayout) activity.findViewById(R.id.graph8a);
		maxTempDailyLayout.setWillNotDraw(true);
		maxTempDailyLayout.removeAllViews();
		maxTempDailyLayout.addView(maxTempDailyView);
		((TextView) activity.findViewById(R.id.txtgraph8a))
				.setText(activity.getString(R.string.reportTitleMaxCpuTemp).concat(maxTempDailyUnit));

		String avgTempDailyQuery;
		String avgTempDailyUnit;
		if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit) {
			avgTempDailyQuery = "select strftime('%d', date_time) as text, round( ((avg(cpu_temp)*9)/5)+32  )  from torroren_cputemp "
					+ " where date_time between  datetime('now', '-10 days') AND datetime('now', 'localtime')  "
					+ " group by strftime('%m', date_time), strftime('%d', date_time) "
					+ " order by strftime('%m', date_time) desc,strftime('%d', date_time)  asc "
					+ " limit 10";
			avgTempDailyUnit = " [F]";
		} else {
			avgTempDailyQuery = "select strftime('%d', date_time) as text, round(avg(cpu_temp))  from torroren_cputemp "
					+ " where date_time between  datetime('now', '-10 days') AND datetime('now', 'localtime')  "
					+ " group by strftime('%m', date_time), strftime('%d', date_time) "
					+ " order by strftime('%m', date_time) desc,strftime('%d', date_time)  asc "
					+ " limit 10";
			avgTempDailyUnit = " [C]";
		}
		BarGraphView avgTempDailyView = new BarGraphView(activity, "", false);
		activity.renderGraph(avgTempDailyView, avgTempDailyQuery, true);
		LinearLayout avgTempDailyLayout = (LinearLayout) activity.findViewById(R.id.graph8b);
		avgTempDailyLayout.setWillNotDraw(true);
		avgTempDailyLayout.removeAllViews();
		avgTempDailyLayout.addView(avgTempDailyView);
		((TextView) activity.findViewById(R.id.txtgraph8b))
				.setText(activity.getString(R.string.reportTitleAvgCpuTemp).concat(avgTempDailyUnit));

		// Highest CPU usage for each hour of the last 12 hours; the labels are two-digit hour
		// strings.
		String cpuHourlyQuery = "select strftime('%H', date_time) as text, round(max(cpu_usage))  from torroren_cputemp "
				+ " where date_time between  datetime('now', '-12 hours') AND datetime('now', 'localtime') "
				+ " group by strftime('%H', date_time) "
				+ " order by strftime('%d', date_time) , strftime('%H', date_time)  asc "
				+ " limit 12";
		BarGraphView cpuHourlyView = new BarGraphView(activity, "", false);
		activity.renderGraph(cpuHourlyView, cpuHourlyQuery, true);
		LinearLayout cpuHourlyLayout = (LinearLayout) activity.findViewById(R.id.graph9);
		cpuHourlyLayout.setWillNotDraw(true);
		cpuHourlyLayout.removeAllViews();
		cpuHourlyLayout.addView(cpuHourlyView);
		((TextView) activity.findViewById(R.id.txtgraph9)).setText(activity.getString(R.string.reportTitleMaxCpuLast12));

		String maxTempHourlyQuery;
		String maxTempHourlyUnit;
		if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit) {
			// Unlike the daily queries, the hourly ones set only a lower time bound.
			maxTempHourlyQuery = "select strftime('%H', date_time) as text, round( ((max(cpu_temp)*9)/5)+32  ) from torroren_cputemp "
					+ " where date_time >=datetime('now', '-12 hours') "
					+ " group by strftime('%H', date_time) "
					+ " order by strftime('%d', date_time) , strftime('%H', date_time)  asc  "
					+ " limit 12";
			maxTempHourlyUnit = " [F]";
		} else {
			maxTempHourlyQuery = "select strftime('%H', date_time) as text, round(max(cpu_temp))  from torroren_cputemp "
					+ " where date_time >=datetime('now', '-12 hours') "
					+ " group by strftime('%H', date_time) "
					+ " order by strftime('%d', date_time) , strftime('%H', date_time)  asc  "
					+ " limit 12";
			maxTempHourlyUnit = " [C]";
		}
		BarGraphView maxTempHourlyView = new BarGraphView(activity, "", false);
		activity.renderGraph(maxTempHourlyView, maxTempHourlyQuery, true);
		LinearLayout maxTempHourlyLayout = (LinearLayout) activity.findViewById(R.id.graph10a);
		maxTempHourlyLayout.setWillNotDraw(true);
		maxTempHourlyLayout.removeAllViews();
		maxTempHourlyLayout.addView(maxTempHourlyView);
		((TextView) activity.findViewById(R.id.txtgraph10a))
				.setText(activity.getString(R.string.reportTitleMaxCpuTempPerHOur).concat(maxTempHourlyUnit));

		String avgTempHourlyQuery;
		String avgTempHourlyUnit;
		if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit) {
			avgTempHourlyQuery = "select strftime('%H', date_time) as text, round( ((avg(cpu_temp)*9)/5)+32  ) from torroren_cputemp "
					+ " where date_time >=datetime('now', '-12 hours') "
					+ " group by strftime('%H', date_time) "
					+ " order by strftime('%d', date_time) , strftime('%H', date_time)  asc  "
					+ " limit 12";
			avgTempHourlyUnit = " [F]";
		} else {
			avgTempHourlyQuery = "select strftime('%H', date_time) as text, round(avg(cpu_temp))  from torroren_cputemp "
					+ " where date_time >=datetime('now', '-12 hours') "
					+ " group by strftime('%H', date_time) "
					+ " order by strftime('%d', date_time) , strftime('%H', date_time)  asc  "
					+ " limit 12";
			avgTempHourlyUnit = " [C]";
		}
		BarGraphView avgTempHourlyView = new BarGraphView(activity, "", false);
		activity.renderGraph(avgTempHourlyView, avgTempHourlyQuery, true);
		LinearLayout avgTempHourlyLayout = (LinearLayout) activity.findViewById(R.id.graph10b);
		avgTempHourlyLayout.setWillNotDraw(true);
		avgTempHourlyLayout.removeAllViews();
		avgTempHourlyLayout.addView(avgTempHourlyView);
		((TextView) activity.findViewById(R.id.txtgraph10b))
				.setText(activity.getString(R.string.reportTitleAvgCpuTempPerHOur).concat(avgTempHourlyUnit));

		// Average battery level per hour over the last 12 hours, using the same hourly grouping as
		// the temperature charts.
		String battHourlyQuery = "select strftime('%H', date_time) as text, round(avg(level))  from torroren_battery "
				+ " where date_time >= datetime('now', '-12 hours') "
				+ "group by strftime('%H', date_time) "
				+ "order by strftime('%d', date_time) , strftime('%H', date_time)  asc  "
				+ "limit 12";
		BarGraphView battHourlyView = new BarGraphView(activity, "", false);
		activity.renderGraph(battHourlyView, battHourlyQuery, true);
		LinearLayout battHourlyLayout = (LinearLayout) activity.findViewById(R.id.graph11);
		battHourlyLayout.setWillNotDraw(true);
		battHourlyLayout.removeAllViews();
		battHourlyLayout.addView(battHourlyView);
		((TextView) activity.findViewById(R.id.txtgraph11))
				.setText(activity.getString(R.string.reportTitleMostAvgBattLevelPerHour));
	}

	/**
	 * Each non-null label becomes its own series that shares the full data array. That is how each
	 * process gets its own colour and legend entry. When isTimeSeries is true, horizontal labels are
	 * shown and the legend is hidden; when it is false, the reverse applies.
	 */
	final void renderGraph(GraphView graphView, String query, boolean isTimeSeries) {
		Samples plot = loadChartData(query);		
		try {
			// When loadChartData succeeded this has its 13 entries, so unfilled slots become
			// points with value 0 at x positions past the real rows.
			GraphViewData[] data = new GraphViewData[plot.values.length];
			// The formatter gets the same Samples, so it can label axis positions with the row
			// labels.
			graphView.setCustomLabelFormatter(new ReportLabelFormatter(
					ReportActivity.this, plot));

			for (int i = 0; i < plot.values.length; i++) {
				data[i] = new GraphViewData(i, plot.values[i]);
			}

			for (int i = 0; i < data.length; i++) {
				try {
					// Ten result rows give ten series, each carrying all 13 points; rows with a
					// null label get no series.
					if (plot.names[i] != null) {
					// Colour indexes start at 1, so the first row uses getLevelColor(1).
					int colorIndex =  i + 1;
						series = new GraphViewSeries(plot.names[i],
								new GraphViewSeriesStyle(
								DeviceUtils.getLevelColor(colorIndex),5), data);
						graphView.addSeries(series);					
					}
				} catch (Exception ex) {
				}
			}
			
			String[] xBarLabels = plot.names;
			double dataMin = graphView.getMinX(true);
			double dataMax = graphView.getMaxX(true);
			
			float labelTextSize = BigBrotherActivity.batteryLowThreshold;

			// The x of this point becomes the text size and its y the legend width.
			Point screenSize = DeviceUtils.getChartSize(ReportActivity.this);
			float legendTextSize = screenSize.x;
			float legendWidthPx = screenSize.y;

			graphView.setLegendWidth(legendWidthPx);
			graphView.setLegendAlign(LegendAlign.MIDDLE);

			graphView.setScalable(false);
			graphView.setScrollable(true);
			graphView.setBaselineAligned(true);
			graphView.getGraphViewStyle().setGridColor(
					getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(
					getResources().getColor(R.color.gray4));
			graphView.getGraphViewStyle().setVerticalLabelsColor(
					getResources().getColor(R.color.darker_green));
			graphView.getGraphViewStyle().setTextSize(legendTextSize);

			graphView.setShowHorizontalLabels(isTimeSeries);
			graphView.getGraphViewStyle().setNumHorizontalLabels(10);
			// The y axis runs from 0 up to the largest value across the added series.
			graphView.setManualYAxisBounds(graphView.getMaxY(), 0);
			graphView.getGraphViewStyle().setNumVerticalLabels(10);

			graphView.setShowLegend(isTimeSeries ? false : true);
			// Ten x positions are visible at once; for a 12-hour chart, positions 10 and 11 are
			// reached by scrolling, since scrolling is enabled above.
			graphView.setViewPort(0, 9);
			graphView.redrawAll();
		} catch (Exception ex) {
			ex.printStackTrace();		
		}
	}

	/**
	 * Draws the scroll view's first child at its full size, not just the visible part, into an
	 * ARGB_8888 bitmap. Any exception gives null instead; for example, a child that has not been
	 * laid out yet has zero width, which createBitmap rejects.
	 */
	private Bitmap captureScreen() {
		Bitmap bitmap = null;
		try {
			ScrollView outerScrollView = (ScrollView) findViewById(R.id.sv1);
			bitmap = Bitmap.createBitmap(
					outerScrollView.getChildAt(0).getWidth(), outerScrollView
							.getChildAt(0).getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			outerScrollView.getChildAt(0).draw(canvas);
			return bitmap;
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Shows an informational dialog with a single OK button handled by ReportMessageOkListener.
	 */
	final void showMessage(String message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.information));
		adb.setMessage(message);
		adb.setNeutralButton(getString(R.string.OK),
				new ReportMessageOkListener(ReportActivity.this));

		adb.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Window features must be requested before setContentView, so this call comes first; a
			// failure is ignored and the screen still loads.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);			
		} catch (Exception ex5) {		
		}
		setContentView(R.layout.report);	
		
		// The limited version loads an ad into the banner; the other version hides the banner if
		// the layout has one.
		if(BigBrotherActivity.isLimitedVersion){
			try {
				adView = (AdView) findViewById(R.id.adView);
				adView.setBackgroundColor(getResources().getColor(R.color.gray4));
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception ex) {
				DeviceUtils.logException("ad", ex);
			}
		} else {
			adView = (AdView)this.findViewById(R.id.adView);
			if(adView != null){
			 adView.setVisibility(View.GONE);
			}
		}	
		
		try {
			// Uses the platform action bar. Any failure here, including a null bar, is logged and
			// the report still draws.
			ActionBar actionBar = ReportActivity.this.getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.ns_menu_snippet15);
		
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
			actionBar.setDisplayShowTitleEnabled(true);
			ColorDrawable transparentIcon = new ColorDrawable(getResources().getColor(
					android.R.color.transparent));
			actionBar.setIcon(transparentIcon);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception ex1) {
			DeviceUtils.logException(ex1.getMessage(), ex1);
		}

		// Called from onCreate, which already runs on the UI thread, so runOnUiThread runs the
		// runnable right away instead of queuing it.
		this.runOnUiThread(new ReportRefreshRunnable(ReportActivity.this));
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		com.actionbarsherlock.view.MenuInflater mi = this
				.getSupportMenuInflater();
		// Returning true after inflating reports_menu makes the save and share items appear.
		mi.inflate(R.menu.reports_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// A successful save shows the saved file's path in a dialog and returns true right away. A
		// failed save shows the error and then breaks out to the back-press below.
		case R.id.menu_item_reportsave:
			String pathToImage = null;
			try {
				/* Save the screen capture */
				Bitmap mBitmap = captureScreen();
				pathToImage = saveBitmap(mBitmap);
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(getString(R.string.information));
				adb.setMessage(pathToImage);
				adb.setNeutralButton(getString(R.string.OK),
						new ReportConfirmListener(ReportActivity.this));

				adb.show();
				return handled;
			} catch (Exception e) {
				DeviceUtils.logException("error saving report data", e);
				showMessage("Error saving:" + e.getMessage());
			}
			break;
		case R.id.menu_item_reportshare:

			// The chooser is started inside shareReport, so true is returned whether sharing
			// worked or not.
			Intent i = shareReport();

			return handled;

		default:
			break;
		}

		// Any item not handled above, including the up arrow enabled in onCreate, closes the
		// screen through onBackPressed before the superclass handles it.
		this.onBackPressed();

		handled = super.onOptionsItemSelected(item);

		return handled;
	}


}
