/*
 * Handles message 1 by restarting background polling for the chart activity. Any existing
 * ProcessResourceUpdater is flagged to stop, and a new one is started over the activity's
 * processList. Then the graphs are redrawn and updateRunnable is posted to run again one second
 * later; other message codes are ignored.
 */
package com.torroren.ProcessProfilerP;

import android.os.Handler;
import android.os.Message;

final class ChartHandler extends Handler {
	
	final RealTimeProcessChartActivity activity;
	
	
	
	ChartHandler(RealTimeProcessChartActivity realTimeProcessChartActivity) {
		this.activity = realTimeProcessChartActivity;
	}


	@Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (this.activity.statsPoller != null) {
                    this.activity.statsPoller.stopRequested = true;
                }
                this.activity.statsPoller = new ProcessResourceUpdater(this.activity, this.activity.processList, this.activity.updateHandler);
                this.activity.statsPoller.start();
                this.activity.updateGraphs();
                this.activity.updateHandler.postDelayed(this.activity.updateRunnable, 1000);
                return;
            default:
                return;
        }
    }
	
}
