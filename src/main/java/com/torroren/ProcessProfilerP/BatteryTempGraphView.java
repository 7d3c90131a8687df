/*
 * Bar graph for battery temperature that sets its own axis labels. X values become clock times, or
 * date and hour labels, chosen by the activity's largeDatasetActive flag, and y values get one
 * decimal place.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.BarGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BatteryTempGraphView extends BarGraphView {
	
	  final BatteryDetailsChartActitivty activity;
	
	BatteryTempGraphView(BatteryDetailsChartActitivty batteryDetailsChartActitivty, Context context,
			String title) {
		super(context, title, false);
		this.activity = batteryDetailsChartActitivty;
	}
	   @Override
	    protected final String formatLabel(double value, boolean isValueX) {
	        if (isValueX) {
	        	String pattern = "HH:mm:ss";
	        	
	        	// Large datasets switch to day and hour labels, since seconds would repeat across
	        	// many points.
	        	if (!this.activity.largeDatasetActive) pattern ="HH:mm:ss";
	        	else pattern ="MM/dd(HH:00)";
	        	
	        	
	            // The cast drops fractional seconds before scaling, so 1.5 becomes 1 s, which is
	            // 1000 ms. The pattern is applied in the default time zone.
	            return new SimpleDateFormat(pattern).format(new Date(((long) value) * 1000L));
	        } else {
	            // One decimal place, so 7.9 stays "7.9".
	            return String.format("%.1f", value);
	        }
	    }
}
