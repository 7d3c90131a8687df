package com.torroren.ProcessProfilerP;

/**
 * Runs the report refresh of the activity.
 */
final class ReportRefreshRunnable implements Runnable {

    final ReportActivity activity;

    ReportRefreshRunnable(ReportActivity reportactivity) {
        activity = reportactivity;
    }

    @Override
    public final void run() {
        // Delegates the whole refresh to the activity, so this runnable can be posted to a handler
        // or thread.
        ReportActivity.drawReports(activity);
    }
}
