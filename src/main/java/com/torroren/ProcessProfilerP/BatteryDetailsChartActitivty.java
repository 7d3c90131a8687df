/*
 * Shows the battery history as three charts for level, temperature and voltage, built from rows of
 * the torroren_battery table. refreshCharts first calls loadBatteryData, which fills parallel
 * arrays indexed by row along with pointCount and running maxima. Each chart then turns one array
 * into GraphView points keyed by seconds since the epoch and replaces the contents of its layout
 * container. The menu rebuilds the charts or writes each array to a comma-separated text file on
 * external storage; the limited version shows a feature notice instead of exporting and is the
 * only one that loads ads.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryDetailsChartActitivty extends SherlockActivity {
	public ListView listView = null;
	private TextView processNameView;
	
	/**
	 * temperatures, voltages, batteryLevels, sampleIndexes and timestamps are allocated together
	 * with the cursor's row count, so index i in each refers to the same row.
	 */
	double []temperatures;
	double []voltages;
	double []batteryLevels;
	/**
	 * Holds each row's position, 0 to len-1.
	 */
	double []sampleIndexes;
	/**
	 * Entries are null for rows whose read threw, except the last, which loadBatteryData fills
	 * from the one before.
	 */
	Date []timestamps;
	private GraphViewSeries levelSeries;
	private GraphViewSeries tempSeries;
	private GraphViewSeries voltageSeries;

	/**
	 * These maxima are fields that loadBatteryData only ever raises, so they carry over across
	 * refreshes.
	 */
	double maxBatteryLevel = 0;
	double initialLevel=0;
	double initialTemp=0;
	/**
	 * Copied from largeDataset on each refreshCharts call.
	 */
	boolean largeDatasetActive = false;

	boolean pendingRefresh = false;
	boolean showLabels = false;
	boolean largeDataset = false;
	private AdView adView;

	private Timer refreshTimer = new Timer();
	/**
	 * The task is given this activity when the activity is constructed.
	 */
	private TimerTask refreshTask = new BatteryChartReloadTask(this);

	double maxTemp = 0;
	double maxVoltage = 0;
	/**
	 * Counts rows read without error; it is not reset, so it accumulates over every load.
	 */
	int loadedCount = 0;
	/**
	 * Row count from the last load; refreshCharts raises 1 to 2 to match the padded single-sample
	 * series.
	 */
	int pointCount = 0;


	/**
	 * load charts frm database
	 */
	private void refreshCharts() {
		loadBatteryData();
		// All arrays share one length, so this warns whenever fewer than two rows were loaded.
		if (temperatures.length < 2 || batteryLevels.length < 2 || voltages.length < 2) {
			Toast.makeText(this, getString(R.string.chartWarning), Toast.LENGTH_LONG).show();
		}

		if (largeDataset) {
			largeDatasetActive = true;
		} else {
			largeDatasetActive = false;
		}

		try {
			java.text.DateFormat f = DateFormat.getTimeFormat(this);

			int cnt = 0;

			// battery level
			String title = getString(R.string.chartBattLevel);
			GraphView graphView = new BarGraphView(this, title, false);
			graphView.setCustomLabelFormatter(new ChartLabelFormatter(this));

			GraphViewData[] seriesData = null;
			// A single sample gets a second point one second later with the same value, so the
			// chart has two X values; a timestamp of 1000000 ms becomes points at 1000 and 1001
			// seconds.
			if (batteryLevels.length == 1) {
				seriesData = new GraphViewData[2];
			} else {
				seriesData = new GraphViewData[batteryLevels.length];
			}
			cnt = 0;
			for (int i = 0; i < batteryLevels.length; i++) {
				// An exception for one point is swallowed, and cnt advances only after a point has
				// been stored.
				try {
					long sec = timestamps[cnt].getTime() / 1000;
					seriesData[cnt] = new GraphViewData(sec, batteryLevels[cnt]);
					cnt++;
					if (batteryLevels.length == 1) {
						Date d = new Date(timestamps[cnt - 1].getTime() + 1000);
						seriesData[cnt] = new GraphViewData(d.getTime() / 1000, batteryLevels[cnt - 1]);
					}
				} catch (Exception e) {

				}
			}

			if (pointCount == 1) {
				pointCount = 2;
			}
			double numDataPoints = pointCount;
			// minX starts as the smallest X and maxX is the largest. The two checks
			// below narrow the viewport to the last pointCount seconds, clamped to the data span.
			double minX = graphView.getMinX(true);
			double maxX = graphView.getMaxX(true);
			// With bounds 1000 and 5000 and pointCount 50, minX becomes 4950 and the width stays
			// 50; with bounds 1000 and 1030, minX stays 1000 and the width shrinks to 30.
			if (!(maxX - numDataPoints < minX)) {
				minX = maxX - numDataPoints;
			}
			if (minX + numDataPoints > maxX) {
				numDataPoints = maxX - minX;
			}
			
			// The x component of the chart size is used as the label text size for all three
			// charts.
			float textSize = DeviceUtils.getChartSize(this).x;

			levelSeries = new GraphViewSeries(getString(R.string.chartBattLevel), new GraphViewSeriesStyle(Color.RED, 2),
					seriesData);

			graphView.addSeries(levelSeries);
			graphView.setScalable(true);
			// This provisional viewport is replaced below once there are at least two points;
			// because one sample was raised to two, the no data label appears only when nothing
			// was loaded.
			graphView.setViewPort(0, pointCount);

			graphView.setScrollable(true);
			// The level axis is fixed at 0 to 100, with the maximum passed first.
			graphView.setManualYAxisBounds(100, 0);
			graphView.setBaselineAligned(true);
			
			graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
			graphView.getGraphViewStyle().setTextSize(textSize);
			
			if (pointCount >= 2) {
				graphView.setViewPort(minX, numDataPoints);
			} else {
				String[] horlabels = { "no data" };
				graphView.setHorizontalLabels(horlabels);
			}

			LinearLayout layout = (LinearLayout) findViewById(R.id.graphLevel);
			// Clearing the container before adding makes a refresh replace the old chart instead
			// of stacking a new one below it.
			layout.setWillNotDraw(true);
			layout.removeAllViews();
			layout.addView(graphView);

			// temperature
			title = getString(R.string.chartBattTemp);
			// The unit suffix follows the same tempUnit setting that loadBatteryData uses to
			// convert readings.
			if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit) {
				title = title + " [F]";
			} else {
				title = title + " [C]";
			}
			graphView = new BatteryTempGraphView(this, this, title);

			seriesData = null;
			if (temperatures.length == 1) {
				seriesData = new GraphViewData[2];
			} else {
				seriesData = new GraphViewData[temperatures.length];
			}
			cnt = 0;
			for (int i = 0; i < temperatures.length; i++) {
				try {
					long sec = timestamps[cnt].getTime() / 1000;
					// Temperatures are plotted rounded to whole degrees, while the arrays and the
					// export keep the unrounded values.
					seriesData[cnt] = new GraphViewData(sec, Math.round(temperatures[cnt]));
					cnt++;
					
					if (temperatures.length == 1) {
						Date d = new Date(timestamps[cnt - 1].getTime() + 1000);
						seriesData[cnt] = new GraphViewData(d.getTime() / 1000, Math.round(temperatures[cnt - 1]));
					}	
				} catch (Exception e) {

				}
			}
			numDataPoints = pointCount;
			minX = graphView.getMinX(true);
			maxX = graphView.getMaxX(true);
			if (!(maxX - numDataPoints < minX)) {
				minX = maxX - numDataPoints;
			}
			if (minX + numDataPoints > maxX) {
				numDataPoints = maxX - minX;
			}

			tempSeries = new GraphViewSeries(title, 
					new GraphViewSeriesStyle(Color.parseColor("#fff34f"), 2), seriesData);

			graphView.addSeries(tempSeries);
			graphView.setScalable(true);
			graphView.setViewPort(0, pointCount);
			graphView.setScrollable(true);
			// The fixed Y range depends on the unit: 0 to 110 for Fahrenheit, 0 to 50 for Celsius.
			if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit) {
				graphView.setManualYAxisBounds(110, 0);
			} else {
				graphView.setManualYAxisBounds(50, 0);
			}
			graphView.setBaselineAligned(true);

			graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
			graphView.getGraphViewStyle().setTextSize(textSize);
			
			
			if (pointCount >= 2) {
				graphView.setViewPort(minX, numDataPoints);
			} else {
				String[] horlabels = { "no data" };
				graphView.setHorizontalLabels(horlabels);
			}

			layout = (LinearLayout) findViewById(R.id.graphTemp);
			layout.setWillNotDraw(true);
			layout.removeAllViews();
			layout.addView(graphView);

			// battery voltage
			title = getString(R.string.chartBattVoltage);
			graphView = new BatteryVoltageGraphView(this, this, title);

			seriesData = null;
			if (voltages.length == 1) {
				seriesData = new GraphViewData[2];
			} else {
				seriesData = new GraphViewData[voltages.length];
			}
			cnt = 0;
			for (int i = 0; i < voltages.length; i++) {
				try {
					long sec = timestamps[cnt].getTime() / 1000;
					seriesData[cnt] = new GraphViewData(sec, voltages[cnt]);
					cnt++;
					
					if (voltages.length == 1) {
						Date d = new Date(timestamps[cnt - 1].getTime() + 1000);
						seriesData[cnt] = new GraphViewData(d.getTime() / 1000, voltages[cnt - 1]);
					}
					
				} catch (Exception e) {

				}
			}

			voltageSeries = new GraphViewSeries(getString(R.string.chartBattLevel), 
					new GraphViewSeriesStyle(Color.parseColor("#7ae1f5"), 2), seriesData);
			
			numDataPoints = pointCount;
			minX = graphView.getMinX(true);
			maxX = graphView.getMaxX(true);
			if (!(maxX - numDataPoints < minX)) {
				minX = maxX - numDataPoints;
			}
			if (minX + numDataPoints > maxX) {
				numDataPoints = maxX - minX;
			}

			
			
			// The voltage chart sets no manual Y bounds, so its vertical range is left to the
			// graph library.
			graphView.addSeries(voltageSeries);
			graphView.setScalable(true);
			graphView.setViewPort(0, pointCount);

			graphView.setScrollable(true);
			graphView.setBaselineAligned(true);
			graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
			graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));

			graphView.setShowLegend(false);
			graphView.getGraphViewStyle().setTextSize(textSize);
			
			
			
			if (pointCount >= 2) {
				graphView.setViewPort(minX, numDataPoints);
			} else {
				String[] horlabels = { "no data" };
				graphView.setHorizontalLabels(horlabels);
			}

			layout = (LinearLayout) findViewById(R.id.graphVoltage);
			layout.setWillNotDraw(true);
			layout.removeAllViews();
			layout.addView(graphView);
		} catch (Exception e) {
			// catch all exceptions
			DeviceUtils.logException(e.getMessage(), e);
			// Any failure while building the charts is logged and reported in a dialog whose OK
			// button uses BackPressListener.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BatteryDetailsChartActitivty.this);
			alertDialogBuilder.setTitle(getString(R.string.information));
			alertDialogBuilder.setMessage(getText(R.string.batteryChartNoData));
			alertDialogBuilder.setNeutralButton(getString(R.string.OK), new BackPressListener(this));
			alertDialogBuilder.show();
		}
	}
	


	/**
	 * Shows a message in a dialog with a single neutral OK button handled by InfoDialogListener.
	 */
	private void showInfoDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.information));
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setNeutralButton(getString(R.string.OK), new InfoDialogListener(this));
		alertDialogBuilder.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.battery_graph);

		try {
			ActionBar actionBar = getActionBar();
			// Unlike the about screen, this one enables the up arrow, which onOptionsItemSelected
			// handles through its default branch.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.titleBatteryHistory);

			Drawable background = getResources().getDrawable(R.drawable.actionbar_background);
			actionBar.setBackgroundDrawable(background);
			actionBar.setDisplayShowTitleEnabled(true);

			ColorDrawable transparentColor = new ColorDrawable(getResources().getColor(
					android.R.color.transparent));
			actionBar.setIcon(transparentColor);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}
		// Ads load only in the limited version, and an ad failure is only logged; otherwise the ad
		// view is hidden if the layout has one.
		if (BigBrotherActivity.isLimitedVersion) {
			try {
				adView = (AdView) this.findViewById(R.id.adView);
				adView.setBackgroundColor(getResources().getColor(R.color.black));

				AdRequest adRequest = new AdRequest.Builder()
						.build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				// ad failures are logged and otherwise ignored
				DeviceUtils.logException("ad", e);
			}
		} else {
			adView = (AdView) this.findViewById(R.id.adView);
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		}

		processNameView = (TextView) findViewById(R.id.txtProcessName);

		refreshCharts();
		
		// pointCount is 2 after a single sample, so this dialog appears whenever two or fewer rows
		// were loaded.
		if (pointCount < 3) {
			showInfoDialog((String) getText(R.string.batteryChartNoData));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.battery_export_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.battery_menu_refresh:
			// Reloads every row from the database and rebuilds all three charts.
			refreshCharts();
			break;
		case R.id.battery_menu_export:
			try {
				if (BigBrotherActivity.isLimitedVersion) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BatteryDetailsChartActitivty.this);
					builder.setMessage(getText(R.string.featureNotice));
					builder.setCancelable(false);
					builder.setNegativeButton(android.R.string.no, new BatteryDetailsCancelListener(this));
					builder.setPositiveButton(android.R.string.yes, new OnActionConf(this));

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// Each export writes a header line and one CRLF-terminated line per sample;
					// the Date is written through its toString form.
					StringBuffer sb = new StringBuffer();
					sb.append("time,battery level\r\n");
					if (batteryLevels != null) {
						for (int i = 0; i < batteryLevels.length; i++) {
							try {
								sb.append(timestamps[i] + "," + batteryLevels[i] + "\r\n");
							} catch (Exception e) {

							}
						}
						// Files are written one after another, so if a later write throws, the
						// earlier files are already on disk when the error dialog appears.
						writeExportFile("cpumonitor_batterylvl.txt", sb);
					}

					sb = new StringBuffer();
					if (BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit) {
						sb.append("time,Temperature (F)\r\n");
					} else {
						sb.append("time,Temperature (C)\r\n");
					}
					if (temperatures != null) {
						for (int i = 0; i < temperatures.length; i++) {
							try {
								sb.append(timestamps[i] + "," + temperatures[i] + "\r\n");
							} catch (Exception e) {

							}
						}
						writeExportFile("cpumonitor_batterytemp.txt", sb);
					}

					sb = new StringBuffer();
					sb.append("time,battery voltage\r\n");
					if (voltages != null) {
						for (int i = 0; i < voltages.length; i++) {
							try {
								sb.append(timestamps[i] + "," + voltages[i] + "\r\n");
							} catch (Exception e) {

							}
						}
						writeExportFile("cpumonitor_batteryvoltage.txt", sb);
					}
					// The message names the external storage root, where writeExportFile places
					// every file.
					showInfoDialog("Data saved to " + Environment.getExternalStorageDirectory().getAbsolutePath());
				}
			} catch (IOException e) {

				DeviceUtils.logException("error saving export data", e);
				showInfoDialog("Error saving export data:" + e.getMessage());
			}
			break;
		default:
			// Any other item, including home, goes back; the handled items fall through to return
			// true.
			this.onBackPressed();
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The file is opened without append, so an existing export of the same name is overwritten.
	 */
	private static void writeExportFile(String exportFileName, StringBuffer sb) throws IOException {
		File root = Environment.getExternalStorageDirectory();
		// When external storage is not writable the export fails with an error.
		if (root.canWrite()) {
			File exportFile = new File(root, exportFileName);
			FileWriter exportFileWriter = new FileWriter(exportFile, false);
			BufferedWriter out = new BufferedWriter(exportFileWriter);
			try {
				out.append(sb.toString());
			} finally {
				// Closing the BufferedWriter also closes the FileWriter under it, and the finally
				// block closes it even if append throws.
				out.close();
			}
		} else {
			throw new IOException("Unable to write to " + root.getAbsolutePath());
		}
	}

	

	final void loadBatteryData() {
		// getInstance is called before openWritable, which appears to rely on the instance it sets
		// up.
		ProfilerDatabase.getInstance(this);
		ProfilerDatabase.openWritable();
		int countSql = 0;
		try {
			// A failed count query leaves countSql at 0.
			countSql = ProfilerDatabase.countRows("select count(*) from torroren_battery where set_name='AUTO'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());
		// More than 300 AUTO rows sets largeDataset.
		if (countSql > 300) {
			// large dataset detected
			largeDataset = true;
			new SimpleDateFormat(ProfilerDatabase.hourFormat, Locale.getDefault());
		}
		// The count is passed to the query; columns are read by position below.
		Cursor c = ProfilerDatabase.queryBatterySamples(countSql);
		int len = c.getCount();
		if (len > 0) {
			c.moveToFirst();
			// When rows exist, maxTemp starts at 48 degrees Celsius or its Fahrenheit equivalent
			// and is only raised by readings above that.
			if (BigBrotherActivity.tempUnitFahrenheit == BigBrotherActivity.tempUnit) {
				maxTemp = DeviceUtils.convertToFahrenheit(48);
			} else {
				maxTemp = 48;
			}
		}
		voltages = new double[len];
		temperatures = new double[len];
		batteryLevels = new double[len];
		sampleIndexes = new double[len];
		timestamps = new Date[len];
		pointCount = len;
		int pos = 0;
		if (len > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					// Column 5 holds the time in milliseconds, as Date(long) expects.
					long time = c.getLong(5);
					double temp = 0;
					// Column 2 is stored in tenths of a degree Celsius, so 315 becomes 31.5 before
					// any conversion to Fahrenheit.
					temp = c.getDouble(2) / 10;
					if (BigBrotherActivity.tempUnitFahrenheit == BigBrotherActivity.tempUnit) {
						temp = DeviceUtils.convertToFahrenheit(temp);
					}
					loadedCount++;
					timestamps[pos] = new Date(time);
					temperatures[pos] = temp;
					voltages[pos] = c.getDouble(4);
					batteryLevels[pos] = c.getDouble(3);
					sampleIndexes[pos] = pos;
					if (maxTemp < temperatures[pos]) {
						maxTemp = temperatures[pos];
					}
					if (maxVoltage < voltages[pos]) {
						maxVoltage = voltages[pos];
					}
					if (maxBatteryLevel < batteryLevels[pos]) {
						maxBatteryLevel = batteryLevels[pos];
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				c.moveToNext();
				pos++;
			}
		} else {
			// An empty result leaves every array at length zero and shows a warning.
			Toast.makeText(this, getString(R.string.chartBattWarning), Toast.LENGTH_LONG).show();
		}
		c.close();
		len = timestamps.length;
		if (len > 0) {
			// A null last timestamp takes the value of the one before it.
			if (timestamps[len - 1] == null) {
				timestamps[len - 1] = timestamps[len - 2];
			}
		}
	}

	

	
}
