package com.torroren.ProcessProfilerP;

final class RealtimeRefreshTask implements Runnable {
		final RealtimeActivity activity;
		RealtimeRefreshTask(RealtimeActivity realtimeActivity) {
			this.activity = realtimeActivity;
		}
		
		@Override
		public void run() {
            // Reposts itself every three seconds before refreshing, so the cycle keeps going even
            // if updateStats throws.
            this.activity.handler.postDelayed(this, 3000);
            this.activity.updateStats();
        }
	}
