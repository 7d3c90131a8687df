/*
 * X values are read as wall-clock seconds and formatted HH:mm:ss, while Y values go through
 * LineGraphView's own formatLabel.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Line graph whose X labels are Unix seconds shown as wall-clock time.
 */
final class LiveActivityMemGraph extends LineGraphView {

    final LiveActivity activity;

    LiveActivityMemGraph(LiveActivity activity, Context context, String title) {
        super(context, title);
        this.activity = activity;
    }

    @Override
    protected final String formatLabel(double value, boolean isValueX) {
        // HH is the 24-hour field, so 13:05:00 never shows as 01:05:00.
        if (isValueX) {
            // Value is cast to long before scaling, so 12.9 seconds shows as 12 seconds.
            return new SimpleDateFormat("HH:mm:ss").format(new Date((long)value * 1000));
        } else {
            // Every Y label comes from the superclass formatting.
            return super.formatLabel(value, isValueX);
        }
    }
}
