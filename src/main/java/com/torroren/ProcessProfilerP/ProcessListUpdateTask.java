/*
 * Reloads the realtime activity's process rows from DeviceUtils.readCpuSamples, passing whether
 * the OS-tasks checkbox is ticked, and tells the adapter to redraw.
 */
package com.torroren.ProcessProfilerP;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.ArrayList;

final class ProcessListUpdateTask implements Runnable {
		final RealtimeActivity activity;
		ProcessListUpdateTask(RealtimeActivity realtimeActivity) {
			this.activity = realtimeActivity;
		}
		
		@Override
		public void run() {
            ArrayList runningApps = new ArrayList();
            boolean skipZeros=this.activity.osTasksCheckBox.isChecked();
			
			runningApps = DeviceUtils.readCpuSamples(skipZeros);
			
		    // An empty sample keeps the previous rows on screen instead of blanking the list.
		    if (runningApps.size() > 0) {
                this.activity.processes.clear();
                this.activity.processes.addAll(0, runningApps);
                this.activity.processAdapter.notifyDataSetChanged();
            }
        }
	}
