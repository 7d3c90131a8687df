/*
 * Turns chart axis values into time labels. X values are read as whole seconds since the epoch and
 * formatted with a pattern chosen by the activity's largeDatasetActive flag. Every other label
 * gets null.
 */
package com.torroren.ProcessProfilerP;

import com.jjoe64.graphview.CustomLabelFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ChartLabelFormatter implements CustomLabelFormatter
{
    final BatteryDetailsChartActitivty activity;

   ChartLabelFormatter(BatteryDetailsChartActitivty activity)
  {
  	super();
    this.activity = activity;
  }

  public final String formatLabel(double value, boolean isXLabel)
  {
  	String returnText=null;
  	if ( isXLabel )
  	{
    	//x axis values represent time
  		String formatString ="HH:mm:ss";
        if (this.activity.largeDatasetActive)
            formatString = "MM/dd(HH:00)";

        SimpleDateFormat format = new SimpleDateFormat(formatString);
    	 // The fraction is dropped and the seconds are scaled to the milliseconds Date expects,
    	 // e.g. 3600.7 becomes 3600000 ms.
    	 long time =(long) value;
    	 Date date = new Date(time*1000);
    	 returnText = format.format(date);
	}
    return returnText;
    }
}
