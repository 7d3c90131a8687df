/*
 * Line graph tied to a ProcessDetailsChart2 parent that turns x values into clock times, using a
 * date-and-hour pattern when the parent reports a long range; y labels keep the library default.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ProcessDetailsBatteryGraphView extends LineGraphView {
	final ProcessDetailsChart2 chart;
	ProcessDetailsBatteryGraphView(ProcessDetailsChart2 parent, Context context, String description) {
		super(context, description);
		chart = parent;
	}
	@Override
    protected final String formatLabel(double value, boolean isValueX) {
        if (isValueX) {
        	String timeFormatStr = "HH:mm:ss";
        	// The flag is read on each call and not cached, so labels follow the parent's current
        	// range.
        	if(chart.isLongRange)
        		timeFormatStr = "MM/dd HH";
            // A new formatter is made on every call; SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(timeFormatStr)
                    .format(new Date((long)value * 1000));
        } else {
            return super.formatLabel(value, isValueX);
        }
    }
}
