/*
 * Label formatter for the chart activity that turns x values in epoch seconds into local time
 * strings.
 */
package com.torroren.ProcessProfilerP;

import com.jjoe64.graphview.CustomLabelFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

final class TimeLabelFormatter implements CustomLabelFormatter {
    final CPUTempDetailsChartActitivty activity;

    public final String formatLabel(double value, boolean isValueX)
    {
        String s = null;
        if (isValueX)
        {
            String s1;
            // The activity's trimmed flag picks a date-and-hour pattern in place of hours, minutes
            // and seconds.
            if (!activity.trimmed)
                s1 = "HH:mm:ss";
            else
                s1 = "MM/dd(HH:00)";
            s = (new SimpleDateFormat(s1)).format(new Date((long)value * 1000L));
        }
        // Stays null for y values; only x labels get a formatted string.
        return s;
    }

    TimeLabelFormatter(CPUTempDetailsChartActitivty activity)
    {
        this.activity = activity;
    }
}
