/*
 * Dialog button listener tied to the chart activity whose click handler takes no action, leaving
 * the dialog's default behavior unchanged.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ChartCancelListener implements android.content.DialogInterface.OnClickListener {
    final CPUTempDetailsChartActitivty activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    ChartCancelListener(CPUTempDetailsChartActitivty activity)
    {
        this.activity = activity;
    }
}
