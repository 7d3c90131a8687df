/*
 * Puts the realtime screen back to an empty process list by replacing the activity's shared list
 * and adapter fields, binding the new adapter and stopping the spinner. It touches views, so it
 * must run on the UI thread.
 */
package com.torroren.ProcessProfilerP;

import java.util.ArrayList;

/**
 * Resets the process list, attaches a fresh adapter and hides the progress indicator.
 */
final class RealtimeListSetupTask implements Runnable {

    final RealtimeActivity activity;

    RealtimeListSetupTask(RealtimeActivity realtimeactivity) {
        activity = realtimeactivity;
    }

    @Override
    public final void run() {
        activity.processes = new ArrayList();
        activity.processAdapter = new ProcessListAdapter(activity, activity.processes, ProcessListAdapter.modeDefault);
        activity.setListAdapter(activity.processAdapter);
        activity.setProgressBarIndeterminateVisibility(false);
        activity.setProgressBarIndeterminate(false);
    }
}
