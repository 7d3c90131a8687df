/*
 * Line graph for a ProcessDetailsChart2 that renders x values as times: to the hour with the date
 * when the parent's range is long, and to the second otherwise; y values go through the library
 * formatter.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ProcessDetailsNetGraphView extends LineGraphView {
	final ProcessDetailsChart2 chart;
	ProcessDetailsNetGraphView(ProcessDetailsChart2 parent, Context context, String description) {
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
        	// A new formatter is built per call in the default time zone.
        	SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
        	// The cast to long drops any fraction of a second before scaling to milliseconds.
        	Date date = new Date((long)value * 1000);
            axisLabel = timeFormat.format(date);
        } else {
        	axisLabel = super.formatLabel(value, isValueX);
        }
        return axisLabel;
    }

}
