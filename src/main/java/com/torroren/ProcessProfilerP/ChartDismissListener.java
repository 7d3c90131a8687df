/*
 * Dialog button listener holding the chart activity; its click handler is empty, so clicking
 * changes nothing in the activity.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ChartDismissListener implements android.content.DialogInterface.OnClickListener {
    final CPUTempDetailsChartActitivty activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    ChartDismissListener(CPUTempDetailsChartActitivty activity)
    {
        this.activity = activity;
    }
}
