package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.BarGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BatteryBarGraph extends BarGraphView {
	
	  final BatteryDetailsChartActitivty activity;
	
	BatteryBarGraph(BatteryDetailsChartActitivty batteryDetailsChartActitivty, Context context,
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
	        	
	        	
	            return new SimpleDateFormat(pattern).format(new Date(((long) value) * 1000L));
	        } else {
	            // Prints the integer part followed by a literal ".1", so 7.9 becomes "7.1".
	            return String.format("%d.1", (int) value);
	        }
	    }
}
