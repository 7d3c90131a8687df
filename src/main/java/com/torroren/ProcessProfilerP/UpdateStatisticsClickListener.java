/*
 * Builds a RatingUpdateTask from the stored activity and the stored preference's context and
 * starts it with no arguments. Returning true tells the preference framework the click was
 * handled.
 */
package com.torroren.ProcessProfilerP;

import android.preference.Preference;

/**
 * Starts a rating update task when the preference is clicked.
 */
final class UpdateStatisticsClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Passed to every RatingUpdateTask this listener starts, so one activity receives the results
     * of repeated clicks.
     */
    final PrefefencesActivity activity;

    final Preference preference;

    UpdateStatisticsClickListener(PrefefencesActivity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference p) {
        // Uses the stored preference's context, not the clicked one.
        new RatingUpdateTask(activity, preference.getContext()).execute(new Integer[0]);
        return true;
    }
}
