/*
 * Line graph owned by a ProcessDetailsChart2 whose x labels are times, formatted with a pattern
 * chosen per call from the parent's isLongRange flag; y labels are left to the library.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ProcessDetailsCpuGraphView extends LineGraphView {
	final ProcessDetailsChart2 chart;
	ProcessDetailsCpuGraphView(ProcessDetailsChart2 parent, Context context, String description) {
		super(context, description);
		chart = parent;
	}

	/**
	 * X values are epoch seconds; for example 3600 gives a 01:00:00 label in UTC, shown in local
	 * time.
	 */
	@Override
    protected final String formatLabel(double value, boolean isValueX) {
        if (isValueX) {
        	String pattern = "HH:mm:ss";
        	// Long ranges drop seconds and add the date, as month/day hour.
        	if(this.chart.isLongRange)
        		pattern = "MM/dd HH";
        	// Built per call with the default locale and time zone, so labels follow the device
        	// settings.
        	SimpleDateFormat timeFormat = new SimpleDateFormat(pattern);
        	// Seconds are multiplied by 1000 because Date takes milliseconds.
        	Date date = new Date((long)value * 1000);
            return timeFormat.format(date);
        } else {
            // Y values keep the library's number format.
            return super.formatLabel(value, isValueX);
        }
    }
}
