/*
 * Gives LiveTaskActivity an empty process list and a ProcessListAdapter in default mode bound to
 * that same list.
 */
package com.torroren.ProcessProfilerP;

import java.util.ArrayList;

final class LiveTaskSetupRunnable implements Runnable {

    final LiveTaskActivity activity;

    LiveTaskSetupRunnable(LiveTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Setup this now
        activity.taskList = new ArrayList<>();
        // LiveTaskUpdateTask refills this exact list in place and notifies this adapter, so both
        // must exist before its first result arrives.
        activity.processAdapter = new ProcessListAdapter(activity, activity.taskList,
                ProcessListAdapter.modeDefault);
        activity.setListAdapter(activity.processAdapter);
    }
}
