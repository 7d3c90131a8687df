package com.torroren.ProcessProfilerP;

import com.torroren.ProcessProfilerP.common.DeviceUtils;

import java.util.ArrayList;

final class ProcessListUpdateTask implements Runnable {
		final RealtimeActivity activity;
		ProcessListUpdateTask(RealtimeActivity realtimeActivity) {
			this.activity = realtimeActivity;
		}
		
		@Override
		public void run() {
            ArrayList runningApps = new ArrayList();
            boolean skipZeros=this.activity.skipZerosCheckBox.isChecked();
			
			runningApps = DeviceUtils.readCpuSamples(skipZeros);
			
		    // An empty read keeps the current list rather than clearing it.
		    if (runningApps.size() > 0) {
                this.activity.processItems.clear();
                this.activity.processItems.addAll(0, runningApps);
                this.activity.processAdapter.notifyDataSetChanged();
            }
        }
	}
