/*
 * Line graph attached to a ProcessDetailsChart2; only x labels are customised, turning sample
 * times into HH:mm:ss, or MM/dd HH when the parent marks a long range.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ProcessDetailsTempGraphView extends LineGraphView {
	final ProcessDetailsChart2 chart;
	ProcessDetailsTempGraphView(ProcessDetailsChart2 parent, Context context, String description) {
		super(context, description);
		chart = parent;
	}

	@Override
    protected final String formatLabel(double value, boolean isValueX) {
        if (isValueX) {
        	String timeFormatPattern = "HH:mm:ss";
        	// Checked on every call, so labels change as soon as the parent's flag does.
        	if(this.chart.isLongRange)
        		timeFormatPattern = "MM/dd HH";
        	SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
        	// Values are epoch seconds and are converted to milliseconds.
        	Date date = new Date((long)value * 1000);
            return timeFormat.format(date);
        } else {
            return super.formatLabel(value, isValueX);
        }
    }
}
