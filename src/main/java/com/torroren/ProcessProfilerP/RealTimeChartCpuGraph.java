/*
 * A graph view of the live process chart that holds its RealTimeProcessChartActivity. X labels are
 * always to the second with no date, so samples a day apart share a label, and y labels come from
 * the library.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Line graph whose x values are epoch seconds, shown as wall-clock time.
 */
final class RealTimeChartCpuGraph extends LineGraphView {
	
	final RealTimeProcessChartActivity activity;
	
	RealTimeChartCpuGraph(RealTimeProcessChartActivity activity, Context context, String title) {
		super(context, title);
		this.activity = activity;
	}

	   @Override
	    protected final String formatLabel(double value, boolean isValueX) {
	        if (isValueX) {
	            // x is taken as seconds, so 90.7 is cut to 90 and becomes 90000 ms.
	            return (new SimpleDateFormat("HH:mm:ss")).format(new Date(((long) value) * 1000L));
	        } else {
	            return super.formatLabel(value, isValueX);
	        }
	    }

}
