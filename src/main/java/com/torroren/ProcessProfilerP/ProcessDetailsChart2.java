/*
 * Shows the recorded samples of one process, or of a whole history period when no process name is
 * given, as scrolling line charts for CPU, memory and network, plus battery temperature and
 * battery level charts when a battery set name is passed. onCreate reads the intent extras and
 * calls loadHistory to fill the process arrays. Only for a non-blank set name does it also call
 * loadSet to fill the battery arrays. Each chart turns one array and its timestamps into points
 * whose x is seconds since the epoch. The arrays stay in fields, so the options menu can later
 * export them through writeFile as comma-separated text files on external storage.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.Point;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fields are filled in onCreate and the two load methods, then read again by the export menu.
 * Arrays start as null and counters as zero, so the export skips any array that was never loaded.
 */
public class ProcessDetailsChart2 extends SherlockActivity {
	public ListView listView = null;
	private AdView adView;
	private String processName;
	private String setName;

	private GraphView graphView;

	private TextView processNameView;
	private GraphViewSeries cpuSeries;
	private GraphViewSeries memorySeries;
	private GraphViewSeries rxSeries;
	private GraphViewSeries txSeries;
	private GraphViewSeries batteryLevelSeries;
	private GraphViewSeries temperatureSeries;
	/**
	 * Largest memory and network values of the loaded run. loadHistory raises each to 1 when rows
	 * were read but every value was 0, so they are above zero after any non-empty load.
	 */
	double maxMemory = 0;
	double maxNetwork = 0;
	/**
	 * Set in onCreate when the history title contains the localized days, week or dates word.
	 */
	boolean isLongRange = false;
	boolean hasNoSetName = false; // no battery set given, battery graphs are hidden.
	/**
	 * True when the process name is blank, so samples for a time period are shown instead of one
	 * process.
	 */
	boolean isHistoryMode = false;

	/**
	 * Upper temperature value: loadSet starts it at 48 degrees, or the Fahrenheit equivalent, and
	 * raises it to the highest sample.
	 */
	double maxTemperature = 0;
	/**
	 * Highest value of column 3 of the battery rows, which is the series drawn and exported as
	 * battery level.
	 */
	double maxVoltage = 0;
	/**
	 * Count of battery rows whose time and temperature were read. It sets the battery charts'
	 * viewport width and, when below 2, their "no data" label.
	 */
	int rowCount = 0;
	/**
	 * Process rows visited by loadHistory. It counts up before the columns are read, onCreate
	 * raises a value of 1 to 2, and it sets the process charts' viewport width.
	 */
	int sampleCount = 0;

	/**
	 * Parallel arrays filled by loadSet, one slot per cursor row. Index pos holds the temperature,
	 * the level, the index itself and the row time.
	 */
	double[] temperatureValues; 
	 double[] xIndexes;
	 double [] batteryLevelValues;
	 
	 /**
	  * Parallel arrays filled by loadHistory and indexed by cursor row. A row whose read throws
	  * leaves its slots at 0 or null.
	  */
	 double [] cpuValues;
	 double [] rxValues;
	 double [] txValues;
	 double [] memoryValues;

	 Date[] timestamps; 
	 Date[] batteryTimestamps;
	
	/**
	 * Loads all samples of the selected run. Includes: CPU, Memory, Network
	 * 
	 * @param setName
	 */
	private void loadHistory(final String processName, final String setName, final String dateText, final String dateSQL) {
		// open read / write enabled database and load events
		ProfilerDatabase pd = ProfilerDatabase.getInstance(this);
		// The sample query below runs against the shared database opened here through the static
		// helper.
		ProfilerDatabase.openWritable();

		SimpleDateFormat parser = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());

		// get measuring points for set id
		Cursor c = ProfilerDatabase.queryProcessSamples(processName, setName, dateText, dateSQL);

		// The arrays are sized to the row count, so an empty result gives zero-length arrays
		// rather than null, and the chart and export loops then do nothing.
		int datasize = c.getCount();
		cpuValues = new double[datasize];
		memoryValues = new double[datasize];
		rxValues = new double[datasize];
		txValues = new double[datasize];
		timestamps = new Date[datasize];
		
		int pos = 0;

		if (datasize > 0) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				// Column 4 holds the sample time in milliseconds.
				final long timeInMs = c.getLong(4);

				try {
					// Counted before any column is read, so sampleCount includes rows whose later
					// reads threw.
					sampleCount++;
					timestamps[pos] = new Date(timeInMs);
					cpuValues[pos] = c.getDouble(1);
					// Column 3 is divided by 1024, so 51200 becomes 50.0. The export labels this
					// value MB.
					memoryValues[pos] = c.getDouble(3) / 1024.0;
					if (maxMemory < memoryValues[pos])
						maxMemory = memoryValues[pos];

					rxValues[pos] = c.getDouble(5);
					txValues[pos] = c.getDouble(6);
					// One maximum covers both rx and tx, so both network series share it. For
					// example, rx 4 and tx 9 give maxNetwork 9.
					if (maxNetwork < rxValues[pos])
						maxNetwork = rxValues[pos];
					if (maxNetwork < txValues[pos])
						maxNetwork = txValues[pos];
				} catch (Exception e) {
					// catch parsing exceptions, don't add them.
					e.printStackTrace();
				} 
				// pos advances even after an exception, keeping every array index aligned with its
				// cursor row.
				c.moveToNext();
				pos ++;
			}
		} else {
			// With no rows, only this toast is shown and the arrays stay empty.
			Toast.makeText(this, getString(R.string.chartWarning2),Toast.LENGTH_LONG).show();
		}
		c.close();
		
		final int timedValueCount = timestamps.length;
		// When the final row gave no time, its slot takes the previous row's time, so the chart
		// loops find a date in the last slot.
		if ((datasize > 0) && (timestamps[timedValueCount-1] == null)) {
			timestamps[timedValueCount-1] = timestamps[timedValueCount-2];
		}
		// When rows were loaded but all values were zero, the maximum becomes 1.
		if ((datasize > 0) && (maxMemory == 0))
			maxMemory = 1;
		if ((datasize > 0) && (maxNetwork == 0))
			maxNetwork = 1;
	}

	/**
	 * loads a battery measuring set with all values (temperature, voltage, ...)
	 * @param setName
	 */
	private void loadSet(String setName) {
		// open read / write enabled database and load events
		ProfilerDatabase pd = ProfilerDatabase.getInstance(this);
		// The battery query runs against the shared database opened here.
		ProfilerDatabase.openWritable();

		SimpleDateFormat parser = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());

		// get measuring points for set id
		Cursor c = ProfilerDatabase.queryBatteryForSet(setName);
		int datasize = c.getCount();

		// Once rows exist, the temperature maximum starts at 48 °C, converted when the app shows
		// Fahrenheit. The loop below only raises it.
		if (datasize > 0) {
			c.moveToFirst();
			if (BigBrotherActivity.tempUnitFahrenheit == BigBrotherActivity.tempUnit)
				maxTemperature = DeviceUtils.convertToFahrenheit(48);
			else
				maxTemperature = 48;
		}

		batteryLevelValues = new double[datasize];
		temperatureValues = new double[datasize];
		xIndexes = new double[datasize];
		batteryTimestamps = new Date[datasize];

		int pos = 0;
		if (datasize > 0) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				try {
					final long timeInMs = c.getLong(4);

					// Column 2 stores tenths of a degree: 315 becomes 31.5 °C, and is then
					// converted if Fahrenheit is selected.
					double curTemp = c.getDouble(2) / 10; // temperature in deci grad!
					if (BigBrotherActivity.tempUnitFahrenheit == BigBrotherActivity.tempUnit)
						curTemp = DeviceUtils.convertToFahrenheit(curTemp);

					// Counted only after time and temperature were read, so a row that fails there
					// is not counted, while pos still advances below.
					rowCount++;
					batteryTimestamps[pos] = new Date(timeInMs);
					temperatureValues[pos] = curTemp;
					batteryLevelValues[pos] = c.getDouble(3);
					// The row index 0, 1, 2 is stored as a plain x value; the charts below use
					// batteryTimestamps instead.
					xIndexes[pos] = pos;
					if (maxTemperature < temperatureValues[pos])
						maxTemperature = temperatureValues[pos];
					if (maxVoltage < batteryLevelValues[pos])
						maxVoltage = batteryLevelValues[pos];
				} catch (Exception e) {
					// catch parsing exceptions, don't add them.
					e.printStackTrace();
				} 

				if (rowCount > BigBrotherActivity.maxGraphPoints) {
				}
				
				c.moveToNext();
				pos++;
			}
		} else {
			// With no battery rows, this toast is shown and the battery arrays stay zero-length.
			Toast.makeText(this, getString(R.string.chartBattWarning),Toast.LENGTH_LONG).show();
		}
		c.close();
		
		final int timedValueCount = batteryTimestamps.length;
		// Same last-slot repair as in loadHistory, on the battery rows' own times.
		if ((datasize > 0) && (batteryTimestamps[timedValueCount-1] == null)) {
			batteryTimestamps[timedValueCount-1] = batteryTimestamps[timedValueCount-2];
		}
	}
	   
	
	/**
	 * show an information to the user. see txtMsg for the text.
	 */
	private void showMessage(final String txtMsg) {
		// Builds an information dialog whose neutral OK button is handled by
		// ChartDetailsDismissListener for this activity.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(this.getString(R.string.information));
		ab.setMessage(txtMsg);
		ab.setNeutralButton(getString(R.string.OK), new ChartDetailsDismissListener(this));
		AlertDialog alert = ab.show();

	}

	/**
	 * Builds the whole screen in one pass: every chart is created and filled here, and none is
	 * rebuilt later.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_graph);
		
		// Without extras, only the empty layout is shown, because every load and chart step is
		// inside this branch.
		Bundle extras = getIntent().getExtras();

		// check if the called function gave us data for rendering the graph.
		if (extras != null) {
			// If getActionBar returns null or a styling call throws, the error is logged and the
			// charts are still built.
			try {
				final ActionBar ab = getActionBar();
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayUseLogoEnabled(false);
				ab.setTitle(R.string.ShowGraphs);
				ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
				ab.setDisplayShowTitleEnabled(true);
				Drawable dw = new ColorDrawable(getResources().getColor(android.R.color.transparent));
				ab.setIcon(dw);
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}
			
			
			
			// The limited version loads an ad into the layout's ad view; otherwise that view is
			// hidden if the layout has one.
			if (BigBrotherActivity.isLimitedVersion) {
				// Look up the AdView as a resource and load a request.
				try {
					adView = (AdView) this.findViewById(R.id.adView);
					adView.setBackgroundColor(getResources().getColor(R.color.gray4));
					final AdRequest adRequest = new AdRequest.Builder().build(); 
					adView.loadAd(adRequest);
				} catch (Exception ex) {
					// catch exception and do not show ads
					DeviceUtils.logException("ad", ex);
				}
			} else {
				// hide ad view
				adView = (AdView) findViewById(R.id.adView);
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
			}

	
			float threshold = BigBrotherActivity.batteryLowThreshold;

			Point px = DeviceUtils.getChartSize(this);
			float mTextSize = px.x;
			float mTextHeight = px.y;

			processNameView = (TextView) findViewById(R.id.txtProcessName);

			// Reads the extras process_name, set_name, history_title and history_sql. The name and
			// set name are trimmed below, so both must be present.
			String name = extras.getString("process_name");
			String setName = extras.getString("set_name");

			this.setName = setName;
			this.processName = name;

			String dateText = extras.getString("history_title");
			String dateHSQL = extras.getString("history_sql");

			// hide battery graphs when no set is given
			if (setName.trim().equals("")) {
				 hasNoSetName = true;
                 ((LinearLayout)findViewById(R.id.graphTemp)).setVisibility(View.GONE);
                 ((LinearLayout)findViewById(R.id.graphVoltage)).setVisibility(View.GONE);
			 }
			// A non-blank name titles the screen with that process. A blank name switches to
			// history mode, titled with the localized "history from" text and the period.
			if (name.trim().length() > 0) {
				processNameView.setText(name);
				isLongRange = false;
			} else {
				processNameView.setText(getString(R.string.chartHistoryFrom) + ": "+dateText);

				// The indexOf checks need a match after the first character, so a word found at
				// position 0 does not set the long range.
				if ((dateText.indexOf(getString(R.string.days)) > 0) || (dateText.indexOf(getString(R.string.week)) > 0) || (dateText.indexOf(getString(R.string.dates)) > 0))
					isLongRange = true;
				
				isHistoryMode = true;
			}

			/*
			 * Load process data, CPU, Memory and Network graphs
			 */
			loadHistory(name, setName, dateText, dateHSQL);

			// warn when there is too little data
			if ((memoryValues.length < 2) || (cpuValues.length < 2) || (rxValues.length < 2)) {
				// This toast covers runs with fewer than two rows. A zero-row load has already
				// shown chartWarning2 from loadHistory.
				Toast.makeText(this, getString(R.string.chartWarning),Toast.LENGTH_LONG).show();
			}

			/**
			 * Render CPU activity graph.
			 */

			final int tempValueCount = cpuValues.length;
			
			java.text.DateFormat dformat = DateFormat.getTimeFormat(this);
			// The CPU graph view receives this activity both as context and as a second argument.
			graphView = new ProcessDetailsCpuGraphView(this, this, getString(R.string.chartCpuUtilization));

			final boolean autoscroll = this.isHistoryMode;
			GraphViewData[] series1Data;
			
			// A single sample gets a second point one second later so the series has two points.
			// For example, 12 % at 1000 s gives (1000, 12) and (1001, 12).
			if (cpuValues.length == 1)
				series1Data = new GraphViewData[2];
			else
				series1Data = new GraphViewData[cpuValues.length];

			int valuePos = 0;
			// x is the timestamp in seconds and y the CPU value. valuePos moves on only after a
			// point is stored, and any exception is ignored.
			for (int ii = 0; ii < cpuValues.length; ii++) {


				try {
					long curTime = timestamps[valuePos].getTime() / 1000;

					series1Data[valuePos] = new GraphViewData(curTime, cpuValues[valuePos]);
					valuePos++;
					if (cpuValues.length == 1) {
						long lastTime = timestamps[valuePos-1].getTime();
						Date futureTime = new Date(lastTime + 1000); // add one second
						series1Data[valuePos] = new GraphViewData(futureTime.getTime() / 1000L, cpuValues[valuePos-1]);
					}
				} catch (Exception e) {
					
				}
			}

			// a single sample is shown as two points
			if (this.sampleCount == 1)
				this.sampleCount = 2;
			
            // The window width is sampleCount in x units and the start is the graph's min x. If
            // max minus width is at least the start, the start moves to max minus width so the
            // newest end is shown. The width is then cut so start plus width stays within max. For
            // example, min 0, max 100 and width 30 give start 70; min 0, max 20 and width 30 keep
            // start 0 and cut the width to 20.
            double visibleWindow = this.sampleCount;
			double viewPortStart = graphView.getMinX(true);
			double maxX = graphView.getMaxX(true);
            
			// show latest samples when they exceed the window
            if (!((maxX - visibleWindow) < viewPortStart))
				viewPortStart = maxX - visibleWindow;
			
			if ((viewPortStart+visibleWindow) > maxX)
				visibleWindow = maxX - viewPortStart;
			

			cpuSeries = new GraphViewSeries(this.getString(R.string.chartCpuUtilization),
					new GraphViewSeriesStyle(Color.BLUE, 2), series1Data);
			// add cpu series to graph.
			graphView.addSeries(cpuSeries);
			// Zoom is fixed, scrolling is allowed, and the y axis is pinned from 0 to 100 for
			// percent values.
			graphView.setScalable(false);
			// This first viewport of 0 to sampleCount is replaced below whenever there are at
			// least two samples.
			graphView.setViewPort(0, sampleCount);
			graphView.setScrollable(true);
			graphView.setManualYAxisBounds(100.0, 0);
			graphView.setBaselineAligned(true);		   
			graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
			graphView.getGraphViewStyle().setTextSize(mTextSize);
					
			// With fewer than two samples, a single "no data" horizontal label replaces the
			// computed viewport.
			if (sampleCount < 2) {
				String[] emptyTable = new String[1];
 				emptyTable[0] = "no data";
 				graphView.setHorizontalLabels(emptyTable);
			} else 
				graphView.setViewPort(viewPortStart, visibleWindow);

 			LinearLayout layout = (LinearLayout) findViewById(R.id.graphLevel);
			// The container draws nothing itself; the added graph view draws the chart.
			layout.setWillNotDraw(true);
			layout.addView(graphView);


			/**
			 * Render Memory activity graph.
			 */
			graphView = new ProcessDetailsMemGraphView(this, this, getString(R.string.chartMemory));

			
			if (memoryValues.length == 1)
				series1Data = new GraphViewData[2];
			else
				series1Data = new GraphViewData[memoryValues.length];

			valuePos = 0;
			for (int ii = 0; ii < memoryValues.length; ii++) {
				try {
					long curTime = timestamps[valuePos].getTime() / 1000;
					// Memory values are rounded to whole numbers for the chart, while the export
					// writes the unrounded values.
					series1Data[valuePos] = new GraphViewData(curTime, Math.round(memoryValues[valuePos]));
					valuePos++;
					
					if (memoryValues.length == 1) {
						long lastTime = timestamps[valuePos-1].getTime();
						Date futureTime = new Date(lastTime + 1000); // add one second
						series1Data[valuePos] = new GraphViewData(futureTime.getTime() / 1000L, Math.round(memoryValues[valuePos-1]));
					}
				} catch (Exception e) {
				}
			}

			// Same window computation as the CPU chart, using this memory graph's own x range.
			viewPortStart = 0;
			visibleWindow = this.sampleCount;
			viewPortStart = graphView.getMinX(true);
			maxX = graphView.getMaxX(true);
			
			// show latest samples when they exceed the window
			if (!((maxX - visibleWindow) < viewPortStart))
			viewPortStart = maxX - visibleWindow;
			
			if ((viewPortStart+visibleWindow) > maxX)
				visibleWindow = maxX - viewPortStart;
			

			memorySeries = new GraphViewSeries(this.getString(R.string.chartMemory),
					new GraphViewSeriesStyle(Color.BLUE, 2), series1Data);

			// add memory series to graph.
			graphView.addSeries(memorySeries);
			graphView.setScalable(false);
			// Unlike CPU, the memory chart gets no manual y bounds.
			graphView.setViewPort(0, sampleCount);
			graphView.setScrollable(true);
			graphView.setBaselineAligned(true);		   
			graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
			
			graphView.getGraphViewStyle().setTextSize(mTextSize);
			
			if (sampleCount < 2) {
				String[] emptyTable = new String[1];
 				emptyTable[0] = "no data";
 				graphView.setHorizontalLabels(emptyTable);
			} else 
				graphView.setViewPort(viewPortStart, visibleWindow);

			layout = (LinearLayout) findViewById(R.id.graphMem);
			layout.setWillNotDraw(true);
			layout.addView(graphView);

			/**
			 * Render Network activity graph.
			 */
			graphView = new ProcessDetailsNetGraphView(this, this, getString(R.string.chartNetActivity));

						
			if (rxValues.length == 1)
				series1Data = new GraphViewData[2];
			else
				series1Data = new GraphViewData[rxValues.length];

			valuePos = 0;
			// The rx series uses the same point building as CPU, with the same one-second second
			// point for a single sample.
			for (int ii = 0; ii < rxValues.length; ii++) {
				try {
					long curTime = timestamps[valuePos].getTime() / 1000;
					series1Data[valuePos] = new GraphViewData(curTime, rxValues[valuePos]);
					valuePos++;
					
					if (rxValues.length == 1) {
						long lastTime = timestamps[valuePos-1].getTime();
						Date futureTime = new Date(lastTime + 1000); // add one second
						series1Data[valuePos] = new GraphViewData(futureTime.getTime() / 1000L, rxValues[valuePos-1]);
					}
				} catch (Exception e) {
				}

			}

			// RX and TX become two series on one chart, which shows a legend to tell them apart.
			GraphViewData[] series2Data;
			rxSeries = new GraphViewSeries("RX", new GraphViewSeriesStyle(Color.MAGENTA, 2), series1Data);

			
			if (txValues.length == 1)
				series2Data = new GraphViewData[2];
			else
				series2Data = new GraphViewData[txValues.length];

			valuePos = 0;
			for (int ii = 0; ii < txValues.length; ii++) {

				try {
					long curTime = timestamps[valuePos].getTime() / 1000;
					series2Data[valuePos] = new GraphViewData(curTime, txValues[valuePos]);
					valuePos++;
					
					if (txValues.length == 1) {
						long lastTime = timestamps[valuePos-1].getTime();
						// A single TX sample gets its second point one minute later, not one
						// second. For example, a sample at 1000 s adds a point at 1060 s.
						Date futureTime = new Date(lastTime + 60000L); // add one minute
						series2Data[valuePos] = new GraphViewData(futureTime.getTime() / 1000L, txValues[valuePos-1]);
					}
				} catch (Exception e) {
				}

			}
			
		 
			txSeries = new GraphViewSeries("TX", new GraphViewSeriesStyle(Color.BLUE, 2), series2Data);

			viewPortStart = 0;
			visibleWindow = this.sampleCount;
			viewPortStart = graphView.getMinX(true);
			maxX = graphView.getMaxX(true);
            
			// show latest samples when they exceed the window
            if (!((maxX - visibleWindow) < viewPortStart))
				viewPortStart = maxX - visibleWindow;
			
			if ((viewPortStart+visibleWindow) > maxX)
				visibleWindow = maxX - viewPortStart;
			

			// Both series are added to the same network graph before the viewport is applied.
			graphView.addSeries(rxSeries);
			graphView.addSeries(txSeries);
			graphView.setScalable(false);
			graphView.setViewPort(0, sampleCount);
			graphView.setScrollable(true);
			graphView.setBaselineAligned(true);		   
			graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
			graphView.getGraphViewStyle().setTextSize(mTextSize);
			graphView.setShowLegend(true);
			if (sampleCount < 2) {
				String[] emptyTable = new String[1];
 				emptyTable[0] = "no data";
 				graphView.setHorizontalLabels(emptyTable);
			} else 
				graphView.setViewPort(viewPortStart, visibleWindow);

			layout = (LinearLayout) findViewById(R.id.graphNet);
			layout.setWillNotDraw(true);
			layout.addView(graphView);

			// The battery charts are built only for a non-blank set name. loadSet runs only here,
			// so otherwise the battery arrays stay null, which the export checks.
			if (this.hasNoSetName == false) {
			/**
			 * Render temperature activity graph.
			 */
			String tempTitle = getString(R.string.chartBattTemp);
			// The title suffix follows the app's temperature unit, matching the conversion done in
			// loadSet.
			if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit)
				tempTitle += " [F]";
			else
				tempTitle += " [C]";
			
			// do load data
			this.loadSet(setName);
			
			graphView = new ProcessDetailsTempGraphView(this, this, tempTitle);

			int pos = 0;

			// Same two-point rule for a single sample, with times taken from batteryTimestamps
			// instead of timestamps.
			if (this.temperatureValues.length == 1)
				series1Data = new GraphViewData[2];
			else
				series1Data = new GraphViewData[this.temperatureValues.length];
			
			for (int ii = 0; ii <  this.temperatureValues.length; ii++) {
				try {
					long curTime = batteryTimestamps[pos].getTime() / 1000;

					series1Data[pos] = new GraphViewData(curTime, this.temperatureValues[pos]);
					pos++;
					
					if (this.temperatureValues.length == 1) {
						long lastTime = batteryTimestamps[pos-1].getTime();
						Date futureTime = new Date(lastTime + 1000); // add one second
						series1Data[pos] = new GraphViewData(futureTime.getTime() / 1000L, this.temperatureValues[pos-1]);
					}
				} catch (Exception e) {
				}
			}
			
			viewPortStart = 0;
			// The battery charts size their window with rowCount rather than sampleCount.
			visibleWindow = rowCount;
			viewPortStart = graphView.getMinX(true);
			maxX = graphView.getMaxX(true);
			
	        // show latest samples when they exceed the window
	        if (!((maxX - visibleWindow) < viewPortStart))
	    		viewPortStart = maxX - visibleWindow;
			
			if ((viewPortStart+visibleWindow) > maxX)
				visibleWindow = maxX - viewPortStart;
			


		temperatureSeries = new GraphViewSeries(getString(R.string.chartBattTemp),
					new GraphViewSeriesStyle(Color.BLUE, 2), series1Data);

			// add temperature series to graph.
			graphView.addSeries(temperatureSeries);
			graphView.setScalable(false);
			graphView.setViewPort(0, rowCount);
			graphView.setScrollable(true);
			// The y axis runs from 0 to 110 in Fahrenheit and from 0 to 50 in Celsius, whatever
			// maxTemperature holds.
			if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit)
				graphView.setManualYAxisBounds(110.0, 0);
			else
				graphView.setManualYAxisBounds(50.0, 0);
			
			graphView.setBaselineAligned(true);		   
			graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
		
			graphView.getGraphViewStyle().setTextSize(mTextSize);
			
			// The battery graphs check their own rowCount to choose between "no data" and the
			// computed viewport.
			if (rowCount < 2) {
				String[] emptyTable = new String[1];
 				emptyTable[0] = "no data";
 				graphView.setHorizontalLabels(emptyTable);
			} else 
				graphView.setViewPort(viewPortStart, visibleWindow);

			layout = (LinearLayout) findViewById(R.id.graphTemp);
			layout.setWillNotDraw(true);
			layout.addView(graphView);

			/**
			 * Render battery events graph.
			 */
			graphView = new ProcessDetailsBatteryGraphView(this, this, getString(R.string.chartBattLevel));
						
			// Battery level points are built like temperature, one per battery row, with the
			// two-point rule for a single row.
			if (this.batteryLevelValues.length == 1)
				series1Data = new GraphViewData[2];
			else
				series1Data = new GraphViewData[this.batteryLevelValues.length];

			pos = 0;
			for (int ii = 0; ii < this.batteryLevelValues.length; ii++) {
				try {
					long curTime = batteryTimestamps[pos].getTime() / 1000;
					series1Data[pos] = new GraphViewData(curTime, this.batteryLevelValues[pos]);
					pos++;
					
					if (this.batteryLevelValues.length == 1) {
						long lastTime = batteryTimestamps[pos-1].getTime();
						Date futureTime = new Date(lastTime + 1000); // add one second
						series1Data[pos] = new GraphViewData(futureTime.getTime() / 1000L, this.batteryLevelValues[pos-1]);
					}
					
				} catch (Exception e) {
				}
			}
			
			viewPortStart = 0;
			visibleWindow = rowCount;
			viewPortStart = graphView.getMinX(true);
			maxX = graphView.getMaxX(true);
			
	        // show latest samples when they exceed the window
	        if (!((maxX - visibleWindow) < viewPortStart))
				viewPortStart = maxX - visibleWindow;
			
			if ((viewPortStart+visibleWindow) > maxX)
				visibleWindow = maxX - viewPortStart;
			
			
			this.batteryLevelSeries = new GraphViewSeries(getString(R.string.chartBattLevel),
					new GraphViewSeriesStyle(Color.BLUE, 2), series1Data);

			// add battery level series to graph.
			graphView.addSeries(batteryLevelSeries);
			graphView.setScalable(false);
			graphView.setViewPort(0, rowCount);
			graphView.setScrollable(true);
			// The battery level axis is pinned from 0 to 100.
			graphView.setManualYAxisBounds(100.0, 0);
			graphView.setBaselineAligned(true);		   
			graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
			graphView.getGraphViewStyle().setTextSize(mTextSize);
				
			if (rowCount < 2) {
				String[] emptyTable = new String[1];
 				emptyTable[0] = "no data";
 				graphView.setHorizontalLabels(emptyTable);
			} else 
				graphView.setViewPort(viewPortStart, visibleWindow);

			layout = (LinearLayout) findViewById(R.id.graphVoltage);
			layout.setWillNotDraw(true);
			layout.addView(graphView);
		
			}
			
			}
	}

	/**
	 * Inflates the export menu with the support inflater; returning true makes it shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.export_menu, menu);
		return true;
	}

	/**
	 * For the full version, the export item writes one file per loaded series; the limited version
	 * shows a notice dialog instead. Any other item, such as home, goes back and returns the
	 * superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		
		switch (item.getItemId()) {
		case R.id.menu_export:
			// ask user to export data
			if (!BigBrotherActivity.isLimitedVersion) {
				try {
					
					// Each file starts with a header row, followed by one "time,value" line per
					// sample with CRLF endings. The time is written in Date.toString() form.
					StringBuffer sampleData = new StringBuffer();
					sampleData.append("time,%cpu\r\n");
				    
					if (cpuValues != null) {
					for (int ii = 0; ii < cpuValues.length; ii++) { // process values
						 try {
							// A row whose append throws, for example on a null timestamp, is left
							// out and the loop continues.
							sampleData.append(timestamps[ii] + "," + cpuValues[ii]+"\r\n");
						} catch (Exception ex) {
						}
					}
					// write file to system
					writeFile("cpumonitor_cpu.txt", sampleData);
					}
					
					sampleData = new StringBuffer();
					sampleData.append("time,memory[MB]\r\n");
					if (this.memoryValues != null) {
					for (int ii = 0; ii < memoryValues.length; ii++) { // process values
						 try {
							sampleData.append(timestamps[ii] + "," + memoryValues[ii]+"\r\n");
						} catch (Exception ex) {
						}
					}
					
					writeFile("cpumonitor_memory.txt", sampleData);
					}
					
					sampleData = new StringBuffer();
					sampleData.append("time,KB/sec\r\n");
				    if ((rxValues != null) || (txValues != null)) {
					for (int ii = 0; ii < rxValues.length; ii++) { // process values
						 try {
							// The network file stores rx plus tx per row, so rx 3.5 and tx 1.5
							// give 5.0.
							sampleData.append(timestamps[ii] + "," + (rxValues[ii] + txValues[ii])+"\r\n");
						} catch (Exception ex) {}
					}
					
					writeFile("cpumonitor_network.txt", sampleData);
					}

					
					sampleData = new StringBuffer();

					
					if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit)
						sampleData.append("time,Temperature (F)\r\n");
					else
						sampleData.append("time,Temperature (C)\r\n");

					// The battery files are written only when loadSet ran and filled these arrays.
					if (this.temperatureValues != null) {
					for (int ii = 0; ii < temperatureValues.length; ii++) { // process values
						 try {
							sampleData.append(batteryTimestamps[ii] + "," + temperatureValues[ii]+"\r\n");
						} catch (Exception ex) {
						}
					}
					
					writeFile("cpumonitor_temperature.txt", sampleData);
					}
					sampleData = new StringBuffer();
					sampleData.append("time,battery level\r\n");
					if (this.batteryLevelValues != null) {
					for (int ii = 0; ii < batteryLevelValues.length; ii++) { // process values
						 try {
							sampleData.append(batteryTimestamps[ii] + "," + batteryLevelValues[ii]+"\r\n");
						} catch (Exception ex) {
						}
					}
					
					writeFile("cpumonitor_battery.txt", sampleData);
					}
					// Shown after all writes succeed. An IOException from writeFile stops the
					// remaining files and shows the error message instead.
					showMessage("Data saved to " + Environment.getExternalStorageDirectory().getAbsolutePath());				

				} catch (IOException e) {
					DeviceUtils.logException("error saving export data", e);
					showMessage("Error saving export data:"+e.getMessage());
				}
			} else {
				// limited version. show dialog.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				// The notice dialog cannot be cancelled: "yes" goes to OnActionConf and "no" to
				// ChartDialogDismissListener.
				builder2.setMessage(getText(R.string.featureNotice))
						.setCancelable(false)
						.setNegativeButton(android.R.string.no, new ChartDialogDismissListener(this))
						.setPositiveButton(android.R.string.yes, new OnActionConf(this));
				AlertDialog alert2 = builder2.create();
				alert2.show();
			}
			retVal = this.hasNoSetName;
			break;

		default:
			// any other item navigates back (e.g. the home button, top-left logo)
			onBackPressed();
			// Called after onBackPressed, so the superclass still handles the item.
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Runs on every resume. Small and normal screens are locked to portrait, and larger ones
	 * follow the sensor.
	 */
	@Override
    public void onResume() {
		super.onResume();
		// small and normal screens are kept in portrait mode.
  		if ( (DeviceUtils.isSmallScreen(this)) || (DeviceUtils.isNormalScreen(this))) {
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }
	
	
	/**
	 * write content contained in content to file name
	 * 
	 * @param fileName
	 * @param content
	 * @throws IOException
	 */
	private static void writeFile(String fileName, StringBuffer content)
			throws IOException {
		// The file goes in the root of external storage. When that root cannot be written, an
		// IOException with its path is thrown.
		File sd = Environment.getExternalStorageDirectory();

		// When external storage is not writable nothing is written and the caller is told.
		if (sd.canWrite()) {
			File file = new File(sd, fileName);
			// Opening with append set to false replaces any earlier export of the same name.
			FileWriter myFileWriter = new FileWriter(file, false);

			BufferedWriter out = new BufferedWriter(myFileWriter);
			// The writer is closed also when append throws; the exception reaches the caller.
			try {
				out.append(content.toString());
			} finally {
				out.close();
			}
		} else {
			throw new IOException("Unable to write to " + sd.getAbsolutePath());
		}
	}

}
