/*
 * Bar graph for the chart activity whose x labels read values as epoch seconds and print them as
 * local times; y labels use BarGraphView's default.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.BarGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class TimeBarGraphView extends BarGraphView {
    final CPUTempDetailsChartActitivty activity;

    protected final String formatLabel(double value, boolean isValueX)
    {
        if (isValueX)
        {
            String s;
            // When the activity's trimmed flag is set, labels drop to hour precision with the
            // date, e.g. "MM/dd(HH:00)".
            if (!activity.trimmed)
                s = "HH:mm:ss";
            else
                s = "MM/dd(HH:00)";
            // The value is truncated to whole seconds before scaling to milliseconds.
            return (new SimpleDateFormat(s)).format(new Date((long)value * 1000L));
        } else
        {
            return super.formatLabel(value, isValueX);
        }
    }

    TimeBarGraphView(CPUTempDetailsChartActitivty activity, Context context, String s)
    {
        super(context, s, false);
        this.activity = activity;
    }
}
