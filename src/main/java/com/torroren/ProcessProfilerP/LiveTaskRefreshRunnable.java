/*
 * Every 2000 ms on cpuHandler, this refreshes LiveTaskActivity's stats and turns off its title-bar
 * progress spinner; errors are printed and the loop continues.
 */
package com.torroren.ProcessProfilerP;

final class LiveTaskRefreshRunnable implements Runnable {

    final LiveTaskActivity activity;

    LiveTaskRefreshRunnable(LiveTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.refreshStats();
            activity.setProgressBarIndeterminateVisibility(false);
            activity.setProgressBarIndeterminate(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.cpuHandler.postDelayed(LiveTaskRefreshRunnable.this, 2000);
    }
}
