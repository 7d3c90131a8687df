package com.torroren.ProcessProfilerP;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Reads the process list in the background and tells the adapter when done.
 */
final class LiveTaskUpdateTask extends AsyncTask {

    final LiveTaskPollRunnable owner;

    LiveTaskUpdateTask(LiveTaskPollRunnable owner) {
        this.owner = owner;
    }

    private Void loadProcesses() {
        try {
            ArrayList fresh = new ArrayList();

            fresh = owner.activity.liveCapture.readProcesses();

            // An empty read leaves the old list in place rather than blanking the screen.
            if (fresh.size() > 0) {
                owner.activity.taskList.clear();
                // The shared list changes off the main thread; the adapter is notified only
                // afterwards.
                owner.activity.taskList.addAll(0, fresh);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] p) {
        return loadProcesses();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Adapter errors are swallowed so the polling loop keeps running.
        try {
            owner.activity.processAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
