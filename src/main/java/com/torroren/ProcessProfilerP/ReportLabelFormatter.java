package com.torroren.ProcessProfilerP;

import com.torroren.ProcessProfilerP.data.Samples;
import com.jjoe64.graphview.CustomLabelFormatter;

/**
 * Custom label formatter for chart that maps X-axis values to names from the sample data
 */
final class ReportLabelFormatter implements CustomLabelFormatter {

	/**
	 * Held but not read by formatLabel.
	 */
	final ReportActivity activity;
	final Samples data;
	
    ReportLabelFormatter(ReportActivity reportactivity, Samples samples) {
        activity = reportactivity;
        data = samples;
    }

    /**
     * Y-axis labels return null; X-axis values are truncated to an index into data.names, so a
     * value at or past the array length throws.
     */
    @Override
    public final String formatLabel(double value, boolean isValueX) {
        String s = null;
        if (isValueX)
            s = data.names[(int)value];
        return s;
    }
}
