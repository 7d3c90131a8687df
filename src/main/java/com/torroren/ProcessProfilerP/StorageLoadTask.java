/*
 * Loads disk usage off the UI thread: doInBackground returns the list from
 * SystemInfo.getDiskUsage. onPostExecute, which runs on the UI thread, then wraps that list in a
 * new StorageListAdapter, attaches it to the activity's list view and hides the title-bar spinner.
 */
package com.torroren.ProcessProfilerP;

import android.os.AsyncTask;

import com.torroren.ProcessProfilerP.data.SystemInfo;

import java.util.ArrayList;

/**
 * Grab the storage file system data on background thread and display in interface once ready.
 */
final class StorageLoadTask extends AsyncTask {

    final StorageAnalysisActivity activity;   
    
    
    private StorageLoadTask(StorageAnalysisActivity storageanalysisactivity) {
        activity = storageanalysisactivity;
    }

    // Package-visible constructor; the byte argument is unused
    StorageLoadTask(StorageAnalysisActivity storageanalysisactivity, byte byte0) {
        this(storageanalysisactivity);
    }


    @Override
    protected final Object doInBackground(Object aobj[]) {
        return SystemInfo.getDiskUsage();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // The background result is cast to a list of StorageInfo and the adapter reads that same
        // list.
        activity.storageAdapter = new StorageListAdapter(activity, (ArrayList<StorageInfo>) obj);
        activity.listView.setAdapter(activity.storageAdapter);
        try {
            // Kept in a try so a failure hiding the spinner leaves the adapter already attached.
            activity.setProgressBarIndeterminateVisibility(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
