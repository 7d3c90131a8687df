package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.BarGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bar graph whose x labels are times in epoch seconds. y labels have one decimal place.
 */
final class TemperatureBarGraphView extends BarGraphView {
    final CPUTempDetailsChartActitivty activity;

    protected final String formatLabel(double value, boolean isValueX)
    {
        String s = null;
        if (isValueX)
        {
            String s1;
            if (!activity.trimmed)
                s1 = "HH:mm:ss";
            else
                s1 = "MM/dd(HH:00)";
            s = (new SimpleDateFormat(s1)).format(new Date((long)value * 1000L));
        } else
        {
            // One decimal place, so 42.9 stays "42.9".
            s = String.format("%.1f", new Object[] {
                Double.valueOf(value)
            });
        }
        return s;
    }

    TemperatureBarGraphView(CPUTempDetailsChartActitivty activity, Context context, String s)
    {
        super(context, s, false);
        this.activity = activity;
    }
}
