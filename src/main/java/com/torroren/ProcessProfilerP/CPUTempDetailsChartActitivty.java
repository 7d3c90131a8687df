/*
 * Loads the CPU samples tagged 'AUTO' from the profiler database into parallel arrays, draws them
 * as three bar charts and writes them to text files on request. onCreate and the refresh menu item
 * both call drawCharts, which first calls loadData to rebuild the timestamp, temperature,
 * frequency and utilization arrays and pointCount. It then builds one graph per array and swaps
 * each into its own layout. The export menu item reads the same arrays, so it writes whatever the
 * last load produced. BigBrotherActivity.isLimitedVersion decides whether export is allowed and
 * whether the ad banner is loaded or hidden.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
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

/**
 * Shows three bar charts (CPU utilization, temperature, frequency) built from the samples in
 * torroren_cputemp whose set_name is 'AUTO', and exports them to text files.
 */
public class CPUTempDetailsChartActitivty extends SherlockActivity{
	private TextView processNameView;
	
	/**
	 * Each series is rebuilt on every drawCharts call, at the same time as the old graph views are
	 * removed from their layouts.
	 */
	private GraphViewSeries cpuLevelSeries;
	private GraphViewSeries temperatureSeries;
	private GraphViewSeries frequencySeries;
	
	
	public ListView listView = null;
	
	/**
	 * Parallel arrays filled by loadData, one slot per cursor row, so index i in each refers to
	 * the same sample. A row that throws while loading leaves 0 in the double arrays and null in
	 * timestamps. Temperatures are already converted when Fahrenheit is the selected unit.
	 */
	Date[] timestamps;
	double [] temperatures;
	double [] frequencies;	
	double [] cpuLevels;
	double [] indices;
	
	/**
	 * loadData raises this when a sample is higher but never lowers it, so after a refresh it
	 * holds the highest value of every load since the activity was created.
	 */
	double maxCpuLevel = 0;
	
	double spareValueG=0.0D;
	double spareValueH=0.0D;
	boolean trimmed = false;
	boolean spareFlagJ = false;
	boolean spareFlagK = false;
	/**
	 * Set by loadData when more than 280 AUTO rows exist; nothing in this class sets it back to
	 * false, and drawCharts copies it into trimmed.
	 */
	boolean exceedsLimit = false;
	private Timer refreshTimer =new Timer() ;	
	private TimerTask refreshTask = new CpuTempChartReloadTask(this);

	/**
	 * Top of the temperature chart's Y axis. loadData resets it to 48 (or the Fahrenheit
	 * equivalent) whenever rows exist, then raises it to the hottest sample, so the axis never
	 * ends below 48. maxFrequency is only ever raised, like maxCpuLevel.
	 */
	double maxTemperature =0;
	double maxFrequency =0;
	/**
	 * Incremented once per row after its time and temperature are read, and never reset, so it
	 * keeps counting across refreshes.
	 */
	int loadedCount =0;
	
	/**
	 * Row count of the last load. drawCharts raises 1 to 2 so a lone sample gets a viewport as
	 * wide as its two plotted points, and onCreate treats anything below 3 as no data.
	 */
	int pointCount=0;
	private AdView adView;
	
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.battery_graph);
			
		// getActionBar returns null when the theme has no action bar; the resulting exception is
		// logged and the screen carries on without the title setup.
		try {	
			
			ActionBar ab = getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);

			ab.setDisplayUseLogoEnabled(false);

			ab.setTitle(R.string.titleCPUTempHistory);
			ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
			ab.setDisplayShowTitleEnabled(true);
			ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(),e);
		}
		
		// Limited builds load a banner into the ad view; full builds hide it, if the layout has
		// one.
		if(BigBrotherActivity.isLimitedVersion){
			try {
				adView = (AdView) this.findViewById(R.id.adView);
				adView.setBackgroundColor(getResources().getColor(R.color.black));
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);	
				
			} catch (Exception e) {
				DeviceUtils.logException("ad", e);
			}
		}
		else
		{	  
		  adView = (AdView) this.findViewById(R.id.adView);
		  if(adView!=null)
			  adView.setVisibility(View.GONE);
		}
		
		
		processNameView =(TextView) findViewById(R.id.txtProcessName);

		// The charts are drawn synchronously, so the database query in loadData runs on the main
		// thread before the screen first appears.
		drawCharts();
		
		
		// This reads pointCount after drawCharts has raised 1 to 2, so one or two samples both
		// still show the no-data message.
		if(pointCount < 3)
			 showMessage((String)this.getText(R.string.batteryChartNoData));
		
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.battery_export_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // Refresh reloads from the database and rebuilds all three charts.
	        case R.id.battery_menu_refresh:
	        	drawCharts();
	            return true;
	        case R.id.battery_menu_export:
	        	// Each file is written only if its array exists. An IOException from any write
	        	// skips the remaining files and the success message, showing the error text
	        	// instead. Each row is the sample's Date.toString(), a comma, then the value as
	        	// Java prints a double.
	        	if(!BigBrotherActivity.isLimitedVersion)
	      	  {
	        	try {	        		
	        		StringBuffer sb = new StringBuffer();
	        		sb.append("time,cpu level\r\n");
	        		
	            if(cpuLevels!=null){
		            // The loop runs over cpuLevels and indexes timestamps with the same i, relying
		            // on loadData sizing every array to the same row count.
		            for(int i=0;i<cpuLevels.length;i++)
					{
		            	try {
		            		sb.append(timestamps[i]+ "," +  cpuLevels[i] + "\r\n");
						} catch (Exception e) {
							// skip entries without a matching timestamp
						}
						
					}		               
	                exportToFile("cpumonitor_cpulvl.txt",sb);	        	      
	            }
	            
	           
	        	sb = new StringBuffer();
	        	
        			// The header unit follows the current setting, matching the conversion
        			// loadData applied to the values.
        			if(BigBrotherActivity.tempUnitFahrenheit == BigBrotherActivity.tempUnit )
        				sb.append("time,Temperature (F)\r\n");
        			else
        				sb.append("time,Temperature (C)\r\n");
	        		
	            if(temperatures!=null){
		            for(int i=0;i<temperatures.length;i++)
					{
		            	try {
		            		sb.append(timestamps[i]+ "," +  temperatures[i] + "\r\n");
						} catch (Exception e) {
							// skip entries without a matching timestamp
						}
						
					}		               
	                exportToFile("cpumonitor_cputemp.txt",sb);	        	      
	            }
	            
	            sb = new StringBuffer();
        		sb.append("time,cpu frequency [MHz]\r\n");
        		
            if(frequencies!=null){
	            for(int i=0;i<frequencies.length;i++)
				{
	            	try {
	            		sb.append(timestamps[i]+ "," +  frequencies[i] + "\r\n");
					} catch (Exception e) {
						// skip entries without a matching timestamp
					}
					
				}		               
                exportToFile("cpumonitor_cpufreq.txt",sb);	        	      
            }
	            
	            
	            
	        	// The message names the storage root because exportToFile places the files
	        	// directly there.
	        	showMessage("Data saved to "+ Environment.getExternalStorageDirectory().getAbsolutePath());
			} catch (IOException e) {
					DeviceUtils.logException("error saving export data",e);
					showMessage("Error saving export data:"+e.getMessage());
				}	 
	        }else
	     	   {
	        	  // Limited builds get a notice that cannot be dismissed by back; OnActionConf
	        	  // handles yes and ChartCancelListener handles no.
	        	  AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	        	  // set the message to display
	        	  alertbox.setMessage(getText(R.string.featureNotice));

	        	  alertbox.setCancelable(false);

	        	  alertbox.setNegativeButton(android.R.string.no, new ChartCancelListener(this));
	        	  alertbox.setPositiveButton(android.R.string.yes, new OnActionConf(this));
	        	  
	        	  AlertDialog helpDialog = alertbox.create();
	        	  helpDialog.show();
	     	   }
	        	
	        
	        	
	          return true;
	        // Any other item, including the home/up button enabled in onCreate, goes back first
	        // and then passes the item to the superclass.
	        default:
	        	onBackPressed();
	            return super.onOptionsItemSelected(item);
	    }

	}
	
	/**
	 * Writes only when external storage reports it can be written. Otherwise it throws, so the
	 * caller reports the error.
	 */
	private static void exportToFile(String fileName, StringBuffer sb) throws IOException{
        // write the file to the public location where the user can find it
		try {
			// canWrite on the root is checked before anything is opened, so when it is false no
			// file is created.
			File root = Environment.getExternalStorageDirectory();        
			    if (root.canWrite()){
			    	File file =    new File(root,fileName);
			        // Append is false, so an existing file of the same name is overwritten.
			        FileWriter filewriter = new FileWriter(file,false);
			        BufferedWriter out = new BufferedWriter(filewriter);
			        // The finally closes the buffered writer, which flushes it and closes the
			        // FileWriter beneath, even if append throws.
			        try {
			            out.append(sb.toString());
			        } finally {
			            out.close();
			        }
			    } else {
			        throw new IOException("Unable to write to " + root.getAbsolutePath());
			    }
				
		} catch (IOException e) {
			throw e;
		}
        
		
        	
    } 

	/**
	 * Runs in a fixed order: load data, then for each chart build the points, compute the
	 * viewport, add the series, style the view and replace the layout's contents. Any exception
	 * escaping the chart building lands in the final catch, which logs it and shows a no-data
	 * dialog whose button is handled by ChartBackListener.
	 */
	private void drawCharts() {
		
		loadData();
		GraphView graphView;
		
		
		// This only warns; drawing continues. With zero rows the arrays are empty rather than
		// null, because loadData always allocates them.
		if(temperatures.length<2 || cpuLevels.length<2 || frequencies.length<2 )
			Toast.makeText(this, getString(R.string.chartWarning), Toast.LENGTH_LONG).show();
		
		if(exceedsLimit)
			trimmed=true;
		else
			trimmed=false;
		
		try {
			
		double[] levels = cpuLevels;
		java.text.DateFormat dateFormat = DateFormat.getTimeFormat(this);
		
		  graphView = new BarGraphView(this,
				  getString(R.string.chartCpuUtilization), false);
		
		// Horizontal labels come from TimeLabelFormatter; X values are whole seconds since the
		// epoch.
		graphView.setCustomLabelFormatter(new TimeLabelFormatter(this));
				
	  boolean stopClick = spareFlagK;

				
		
		// Sizing: one sample gets two slots for its duplicated point, zero samples give an empty
		// array, otherwise there is one slot per sample.
		GraphViewData cpudata[] = null;
		if(cpuLevels.length==1)
			cpudata = new GraphViewData[2];
		else
			cpudata = new GraphViewData[cpuLevels.length];		
		
	  int idx=0;
		for (int i = 0; i < cpuLevels.length; i++)
		{
			
			try {
				// Millisecond time is divided by 1000 with integer division, so the lone-sample
				// copy one second later lands exactly one X unit to the right. A sample that
				// throws here is skipped without advancing idx, so the next sample takes its slot.
				cpudata[idx] =  new GraphViewData(timestamps[idx].getTime()/1000,cpuLevels[idx]) ;
				idx++;
				
				// a single sample is drawn as two points one second apart
				if(cpuLevels.length==1)
				{
						Date d = new Date(timestamps[idx-1].getTime()+1000);
						cpudata[idx] =  new GraphViewData(d.getTime()/1000,cpuLevels[idx-1]) ;
				}
			} catch (Exception e) {
				// skip entries that cannot be plotted
			}
			 
		}  	 		 	
		
		
    // The change is made to the field itself, so the two later charts also see 2 instead of 1.
    if(pointCount == 1)
    	pointCount=2;
		 double max = pointCount;
		    double graphMinX = graphView.getMinX(true);
		    double graphMaxX = graphView.getMaxX(true);
		    
		    // The viewport shows the last pointCount seconds and is clamped to the data range. For
		    // example, with minX 100, maxX 160 and pointCount 100, min is clamped to 100 and max
		    // becomes 60. Here, as in the two charts below, the range is read before the series is
		    // added, so it is 0 to 0 and the viewport has no width: the whole history shows.
		    double min = graphMaxX - max;
		    if (min < graphMinX)
		    	min = graphMinX;
		    if (min + max > graphMaxX)
		    	max = graphMaxX - min;
			
			// Label text size is the x value from DeviceUtils.getChartSize and is used for all
			// three charts.
			float textFac = DeviceUtils.getChartSize(this).x;
			
			
		    cpuLevelSeries = new GraphViewSeries(getString(R.string.chartBattLevel),
					new GraphViewSeriesStyle(Color.RED, 2), cpudata);
			graphView.addSeries(cpuLevelSeries); // data
		
			
			graphView.setScalable(true);
			// The viewport is first set from 0 to pointCount and then, when at least two points
			// exist, replaced by the computed min and max.
			graphView.setViewPort(0, pointCount);
			graphView.setScrollable(true);
			// Utilization uses a fixed axis from 0 to 100; the maximum is passed first, then the
			// minimum.
			graphView.setManualYAxisBounds(100D, 0D);
			graphView.setBaselineAligned(true);
	        
	        graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
	        graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
	        graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
	        graphView.getGraphViewStyle().setTextSize(textFac);
	               
	        // Because pointCount 1 was raised to 2 above, the single 'no data' label appears only
	        // when there are zero rows.
	        if(pointCount<2)
			{
				String[] lable = new String[1];
				lable[0]="no data";
				graphView.setHorizontalLabels(lable);
			}
			else
			    graphView.setViewPort(min, max);
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.graphLevel);
			// Each layout is emptied before the new graph is added, so a refresh replaces the old
			// chart rather than stacking another one under it.
			layout.setWillNotDraw(true);

			layout.removeAllViews();			
			layout.addView(graphView);
			
			// The title's unit suffix follows the current temperature setting.
			String viewTitle = getString(R.string.chartCPUTemp);
	          if(BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit )
	        	  viewTitle+= " [F]";
	          else
	        	  viewTitle+= " [C]";


	        graphView = new TemperatureBarGraphView(
					this,this,viewTitle);
			stopClick = spareFlagK;
				

	        if(temperatures.length==1)
				cpudata = new GraphViewData[2];
			else
				cpudata = new GraphViewData[temperatures.length];		
			
		  idx=0;
			for (int i = 0; i < temperatures.length; i++)
			{
				
				try {
					// Temperatures are rounded to the nearest whole degree before plotting; for
					// example, 41.6 plots as 42.
					cpudata[idx] =  new GraphViewData(timestamps[idx].getTime()/1000,  Math.round( temperatures[idx]));
					idx++;
					
					if(temperatures.length==1)
					{
							Date d = new Date(timestamps[idx-1].getTime()+1000);
							cpudata[idx] =  new GraphViewData(d.getTime()/1000, Math.round(temperatures[idx-1]) ) ;
					}
				} catch (Exception e) {
					// skip entries that cannot be plotted
				}
				 
			}  	 		 	
			
			
	    max = pointCount;
	    graphMinX = graphView.getMinX(true);
	    graphMaxX = graphView.getMaxX(true);
	    
	    min = graphMaxX - max;
	    if (min < graphMinX)
	    	min = graphMinX;
	    if (min + max > graphMaxX)
	    	max = graphMaxX - min;
			
	      
	      temperatureSeries = new GraphViewSeries(viewTitle,
	    	    new GraphViewSeriesStyle(Color.parseColor("#fff34f"), 2), cpudata);
	    	graphView.addSeries(temperatureSeries); // data

			
			graphView.setScalable(true);
			graphView.setViewPort(0, pointCount);
			graphView.setScrollable(true);
		    
			// The axis runs from 0 to maxTemperature, so a peak of 42 still shows on a 0 to 48
			// scale, while a peak of 55 stretches it to 55.
			graphView.setManualYAxisBounds(maxTemperature, 0D);
			graphView.setBaselineAligned(true);
	        
	        graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
	        graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
	        graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
	        
	        // This fixed size is replaced two lines later by textFac.
	        graphView.getGraphViewStyle().setTextSize(16);
	        
	        
	        graphView.getGraphViewStyle().setTextSize(textFac);
	         
	        if(pointCount<2)
			{
				String[] lable = new String[1];
				lable[0]="no data";
				graphView.setHorizontalLabels(lable);
			}
			else
			    graphView.setViewPort(min, max);
			
			layout = (LinearLayout) findViewById(R.id.graphTemp);
			layout.setWillNotDraw(true);
			layout.removeAllViews();
			layout.addView(graphView);	
			
			
			//////////Frequency Chart
			
			
			graphView = new TimeBarGraphView(
					this,this,getString(R.string.chartFreq));
			stopClick = spareFlagK;
			
	        if(frequencies.length==1)
				cpudata = new GraphViewData[2];
			else
				cpudata = new GraphViewData[frequencies.length];		
			
		  idx=0;
			for (int i = 0; i < frequencies.length; i++)
			{
				
				try {
					cpudata[idx] =  new GraphViewData(timestamps[idx].getTime()/1000,frequencies[idx]) ;
					idx++;
					
					if(frequencies.length==1)
					{
							Date d = new Date(timestamps[idx-1].getTime()+1000);
							cpudata[idx] =  new GraphViewData(d.getTime()/1000,frequencies[idx-1]) ;
					}
				} catch (Exception e) {
					// skip entries that cannot be plotted
				}
				 
				
			}  	
			// This series carries the battery-level title string, but the legend is hidden below,
			// so the title is not shown.
			frequencySeries = new GraphViewSeries(getString(R.string.chartBattLevel),
		    	    new GraphViewSeriesStyle(Color.parseColor("#7ae1f5"), 2), cpudata);
	        
			
			 max = pointCount;
			 graphMinX = graphView.getMinX(true);
		     graphMaxX = graphView.getMaxX(true);
		    
		    min = graphMaxX - max;
		    if (min < graphMinX)
		    	min = graphMinX;
		    if (min + max > graphMaxX)
		    	max = graphMaxX - min;			
			
			
			
		   	graphView.addSeries(frequencySeries); // data
		
			
			// Unlike the other two charts, no manual Y bounds are set here, so the frequency axis
			// range is left to the graph view.
			graphView.setScalable(true);
			graphView.setViewPort(0, pointCount);
			graphView.setScrollable(true);
			graphView.setBaselineAligned(true);	        
	        graphView.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
	        graphView.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.black));
	        graphView.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
	        graphView.setShowLegend(false);
	  
	        graphView.getGraphViewStyle().setTextSize(textFac);
	        if(pointCount<2)
			{
				String[] lable = new String[1];
				lable[0]="no data";
				graphView.setHorizontalLabels(lable);
			}
			else
			    graphView.setViewPort(min, max);	        
			
			 // The frequency chart goes into the layout whose id is graphVoltage.
			 layout = (LinearLayout) findViewById(R.id.graphVoltage);
			layout.setWillNotDraw(true);

			layout.removeAllViews();	
			
			
			layout.addView(graphView);		  
        
		    
		
		} catch (Exception npe) // no data
		{
			// Any failure while building the charts is logged and shown to the user as the no-data
			// message.
			DeviceUtils.logException(npe.getMessage(),npe);
			android.app.AlertDialog.Builder info = new AlertDialog.Builder(this);
			info.setTitle(getString(R.string.information));
			info.setMessage(getText(R.string.batteryChartNoData));
			info.setNeutralButton(getString(R.string.OK),new ChartBackListener(this));

			info.show();
		}

	}

	/**
	 * Rebuilds every data array from the database on each call. It counts the AUTO rows, asks for
	 * that many samples, then copies the columns row by row: time in milliseconds, temperature,
	 * frequency and utilization. Temperature is converted when Fahrenheit is selected, and the
	 * maxima are tracked as it goes.
	 */
	final void loadData()
	{
        int i = 0;
        // getInstance runs before openWritable, and its return value is not kept; the static
        // ProfilerDatabase helpers below are used instead.
        ProfilerDatabase.getInstance(this);
        ProfilerDatabase.openWritable();
        
        int rows = 0;
        try {
        	String sSql = "select count(*) from torroren_cputemp where set_name='AUTO'";
            // If counting fails, rows stays 0 and that value is still passed to the sample query.
            rows = ProfilerDatabase.countRows(sSql);
          } catch (Exception e) {
            e.printStackTrace();
          }
        
        SimpleDateFormat iso8601Format = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());
        
        // Above 280 rows, exceedsLimit is set and the formatter switches to the hour pattern.
        if(rows>280)
        {
        	  exceedsLimit = true;
        	  
        	  iso8601Format = new SimpleDateFormat(ProfilerDatabase.hourFormat, Locale.getDefault());
        }
        // The cursor is read by column position (3 to 6), so the column order of this query's
        // result must stay as used below.
        Cursor c = ProfilerDatabase.queryCpuTempSamples(rows);
        int count = c.getCount();
        // maxTemperature is reset only when rows exist; with an empty result it keeps the value
        // from the previous load.
        if(count>0)
        {
	        c.moveToFirst();
	        
	        if(BigBrotherActivity.tempUnitFahrenheit == BigBrotherActivity.tempUnit )
	        	maxTemperature=DeviceUtils.convertToFahrenheit(48.0);
	        else
	        	maxTemperature=48.0;
        }
      
        // Arrays are sized by the cursor's count, not by rows, so they match exactly what the
        // query returned even if the two numbers differ.
        this.frequencies = new double[count];
  		this.temperatures = new double[count];
        this.cpuLevels  =  new double[count];
        this.indices = new double[count];
        this.timestamps = new Date[count];
        this.pointCount =count;
  		
        if (count > 0) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
              try {
              // An exception in a row is printed and that row keeps its default values; i still
              // advances after the catch, which keeps every array aligned with the cursor
              // position.
              long time = c.getLong(4);
              double temperature = c.getDouble(3);
              if( BigBrotherActivity.tempUnitFahrenheit == BigBrotherActivity.tempUnit )
            	  temperature =  DeviceUtils.convertToFahrenheit(temperature); 
             
              loadedCount +=1;
              
              this.timestamps[i] = new Date(time);
              this.temperatures[i] = temperature;
              this.frequencies[i] = c.getDouble(5);
              this.cpuLevels[i] = c.getDouble(6);
              this.indices[i] = i;
              
              if(this.maxTemperature<temperatures[i])
              	this.maxTemperature = temperatures[i];
              
              if(this.maxFrequency<this.frequencies[i])
                	this.maxFrequency = frequencies[i];
              
              if(this.maxCpuLevel<this.cpuLevels[i])
              	this.maxCpuLevel = cpuLevels[i];
              
              

              } catch (Exception e) {
                e.printStackTrace();
              }
              
              c.moveToNext();
              i++;
            }


          } else
            Toast.makeText(this, getString(R.string.chartBattWarning), Toast.LENGTH_LONG).show();
         

          // The cursor is closed on both the empty and non-empty paths.
          c.close();

          // If the final row failed to load, it borrows the previous timestamp; a single row has
          // none to borrow.
          i = this.timestamps.length;

          if ((count>1) && (this.timestamps[i - 1] == null)) {
            this.timestamps[(i - 1)] = this.timestamps[(i - 2)];
          }		
        
	}
	/**
	 * Shows a plain information dialog; its only button is handled by ChartDismissListener.
	 */
	private void showMessage(String message)
	{
		AlertDialog.Builder info = new AlertDialog.Builder(this);
		info.setTitle(getString(R.string.information));
		info.setMessage(message);
		info.setNeutralButton(getString(R.string.OK),new ChartDismissListener(this));
	
		info.show();
		
	}



	@Override
	public void onResume() {
		super.onResume();
	}
}
