/*
 * Every 4000 ms this starts a fresh LiveTaskUpdateTask to reload the process list, then posts
 * itself again on memHandler.
 */
package com.torroren.ProcessProfilerP;

final class LiveTaskPollRunnable implements Runnable {

    final LiveTaskActivity activity;

    LiveTaskPollRunnable(LiveTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Update process list
            LiveTaskUpdateTask task = new LiveTaskUpdateTask(LiveTaskPollRunnable.this);
            // An AsyncTask can execute only once, so each tick needs a new instance; the next tick
            // is scheduled without waiting for this one to finish.
            task.execute(new Void[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.memHandler.postDelayed(LiveTaskPollRunnable.this, 4000);
    }
}
