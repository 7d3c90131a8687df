/*
 * Closes the scheduler screen when its close button is clicked by finishing the owning activity;
 * it saves nothing itself.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;

/**
 * Handles closing the task scheduler
 */
final class SchedulerCloseClickListener implements View.OnClickListener {

    final SchedulerActivity activity;

    SchedulerCloseClickListener(SchedulerActivity scheduleractivity) {
        activity = scheduleractivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
