/*
 * Dialog button listener that sends the chart activity back, via its onBackPressed, whichever
 * button is clicked.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ChartBackListener implements android.content.DialogInterface.OnClickListener {
    final CPUTempDetailsChartActitivty activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.onBackPressed();
    }

    ChartBackListener(CPUTempDetailsChartActitivty activity)
    {
        this.activity = activity;
    }
}
