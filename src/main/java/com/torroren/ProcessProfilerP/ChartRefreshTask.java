/*
 * Refreshes the chart activity's process data, then sends message 1 on its updateHandler, the code
 * ChartHandler answers by starting a fresh resource poller.
 */
package com.torroren.ProcessProfilerP;

final class ChartRefreshTask implements Runnable {
	
	final RealTimeProcessChartActivity activity;
	
    
	  ChartRefreshTask( RealTimeProcessChartActivity realTimeProcessChartActivity) {
		this.activity = realTimeProcessChartActivity;
	}


	@Override
	public final void run() {
            this.activity.refreshProcesses();
            this.activity.updateHandler.sendEmptyMessage(1);
    }
		
		
	
}
