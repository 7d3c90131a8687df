/*
 * Each time its timer fires, it logs a marker line and then calls loadData on the chart activity
 * it was built with.
 */
package com.torroren.ProcessProfilerP;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.TimerTask;

/**
 * Timer task that reloads the chart data each time it fires.
 */
final class CpuTempChartReloadTask extends TimerTask {
    final CPUTempDetailsChartActitivty activity;

    public final void run()
    {
        DeviceUtils.logMessage("$$$Checking for service sub tasks");
        // This runs on the Timer's own thread, not the UI thread.
        activity.loadData();
    }

    CpuTempChartReloadTask(CPUTempDetailsChartActitivty activity)
    {
        super();
        this.activity = activity;
    }
}
