/*
 * Timer callback that logs a check message and then asks its battery chart activity to reload its
 * data. The activity is dereferenced on every run, so it must not be null.
 */
package com.torroren.ProcessProfilerP;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.TimerTask;

/**
 * Timer task that reloads the battery chart data on each run.
 */
final class BatteryChartReloadTask extends TimerTask {
    final BatteryDetailsChartActitivty activity;

    public final void run()
    {
        DeviceUtils.logMessage("$$$Checking for service sub tasks");
        activity.loadBatteryData();
    }

    BatteryChartReloadTask(BatteryDetailsChartActitivty activity)
    {
        super();
        this.activity = activity;
    }
}
