package com.torroren.ProcessProfilerP;

import android.view.View;

/**
 * Handles the click event for the save button on the task scheduler interface. Calls into the activity saveSchedule method.
 */
final class SchedulerSaveClickListener implements View.OnClickListener {

    final SchedulerActivity activity;

    SchedulerSaveClickListener(SchedulerActivity scheduleractivity) {
        activity = scheduleractivity;
    }

    @Override
    public final void onClick(View view) {
        // Saving is left entirely to the activity; this listener adds no checks of its own.
        activity.saveSchedule();
    }
}
