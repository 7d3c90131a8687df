/*
 * Self-rescheduling refresh step for LiveActivity: each run redraws the graphs and then posts
 * itself again on the activity's handler after refreshInterval.
 */
package com.torroren.ProcessProfilerP;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class LiveActivityPollRunnable implements Runnable {

    final LiveActivity activity;

    LiveActivityPollRunnable(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.refreshGraphs();
        } catch (Exception e) {
            // A failed refresh ends the loop. Pending refreshTask posts are removed, a dialog with
            // the incompatarch text is shown, and the error is logged under GLD. The early return
            // skips the repost.
            activity.handler.removeCallbacks(activity.refreshTask);
            activity.showInfoDialog(activity.getString(R.string.incompatarch));
            DeviceUtils.logException("GLD", e);
            return;
        }
        activity.handler.postDelayed(LiveActivityPollRunnable.this,
                activity.refreshInterval);
    }
}
