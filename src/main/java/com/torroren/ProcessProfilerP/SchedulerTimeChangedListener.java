package com.torroren.ProcessProfilerP;

import android.widget.TimePicker;

/**
 * Handles the on time changed listener for time picker control and stores the picked hour and minute
 * on the activity.
 */
final class SchedulerTimeChangedListener implements TimePicker.OnTimeChangedListener {

    final SchedulerActivity activity;

    SchedulerTimeChangedListener(SchedulerActivity scheduleractivity) {
        activity = scheduleractivity;
    }

    /**
     * The picked hour and minute are only kept on the activity here, and saving
     * happens elsewhere.
     */
    @Override
    public final void onTimeChanged(TimePicker timepicker, int hourOfDay, int minute) {
        activity.hour = hourOfDay;
        activity.minute = minute;
    }
}
