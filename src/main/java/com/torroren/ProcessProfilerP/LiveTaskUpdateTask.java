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

    private ArrayList loadProcesses() {
        try {
            return owner.activity.liveCapture.getTopProcesses();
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
            ArrayList fresh = (ArrayList) result;
            // An empty or failed read leaves the old list in place rather than blanking the
            // screen. The shared list changes here, on the main thread, right before the adapter
            // is notified.
            if (fresh != null && fresh.size() > 0) {
                owner.activity.taskList.clear();
                owner.activity.taskList.addAll(0, fresh);
            }
            owner.activity.processAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
