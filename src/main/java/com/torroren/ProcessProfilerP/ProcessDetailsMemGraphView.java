/*
 * Line graph for a ProcessDetailsChart2 that labels x as clock time, coarser when the parent's
 * range is long, and formats every y value itself to one decimal instead of using the library's
 * format.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ProcessDetailsMemGraphView extends LineGraphView {
	final ProcessDetailsChart2 chart;
	ProcessDetailsMemGraphView(ProcessDetailsChart2 parent, Context context, String description) {
		super(context, description);
		chart = parent;
	}
	
	@Override
    protected final String formatLabel(double value, boolean isValueX) {
		String axisLabel = "";
        if (isValueX) {
        	String timeFormatPattern = "HH:mm:ss";
        	if(this.chart.isLongRange)
        		timeFormatPattern = "MM/dd HH";
        	SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
        	Date date = new Date((long)value * 1000);
            axisLabel = timeFormat.format(date);
        } else {
        	// One decimal place, so 42.9 is shown as "42.9".
        	axisLabel = String.format("%.1f", value);
        }
        // String.format uses the default locale, so on some devices the y label reads 42,9 instead
        // of 42.9.
        return axisLabel;
    }

}
