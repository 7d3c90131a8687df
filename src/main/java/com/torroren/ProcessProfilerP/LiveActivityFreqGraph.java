/*
 * Overrides formatLabel alone, turning X axis values into HH:mm:ss clock times while Y axis labels
 * use the library's default.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Line graph whose X labels are Unix seconds shown as wall-clock time.
 */
final class LiveActivityFreqGraph extends LineGraphView {

    final LiveActivity activity;

    LiveActivityFreqGraph(LiveActivity activity, Context context, String title) {
        super(context, title);
        this.activity = activity;
    }
    @Override
    protected final String formatLabel(double value, boolean isValueX) {
        // Example: 45296.7 is cut to 45296 seconds, which prints 12:34:56 when the default time
        // zone is UTC.
        if (isValueX) {
            // Seconds times 1000 gives milliseconds; fractions are dropped by the long cast first.
            return new SimpleDateFormat("HH:mm:ss").format(new Date((long)value * 1000));
        } else {
            return super.formatLabel(value, isValueX);
        }
    }
}
