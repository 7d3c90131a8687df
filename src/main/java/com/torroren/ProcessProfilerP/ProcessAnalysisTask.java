/*
 * Takes a process snapshot off the UI thread and hands it to the activity's updateStatus once
 * done. The constructor shows the progress spinner at creation time. doInBackground fills
 * processes from a new SystemMonitor. onPostExecute on the UI thread passes that snapshot on and
 * then hides the spinner.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.Snapshot;
import com.torroren.ProcessProfilerP.data.SystemMonitor;

final class ProcessAnalysisTask extends AsyncTask {

    final BigBrotherActivity activity;
    private Intent intent;
    private Context context;
    /**
     * Starts as an empty Snapshot, so a failed sample still gives updateStatus a non-null, empty
     * result.
     */
    Snapshot processes = new Snapshot();

    public ProcessAnalysisTask(BigBrotherActivity bigBrotherActivity, Context context) {
        this.activity = bigBrotherActivity;
        this.context = context;
        try {
            this.activity.setProgressBarIndeterminateVisibility(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any exception while sampling is printed and leaves processes unchanged. The returned 0 is
     * not read by onPostExecute.
     */
    private Long fetchProcesses() {
        try {
            SystemMonitor mProcessSampler = new SystemMonitor(this.context);
            this.processes = mProcessSampler.getSnapshot();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0L;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.fetchProcesses();
    }

    @Override
    protected final void onPostExecute(Object result) {
        try {
            this.activity.updateStatus(this.processes);
        } catch (Exception ex) {
            DeviceUtils.logException(ex.getMessage(), ex);
        }
        // This sits in a separate try, so an exception from updateStatus is logged and the spinner
        // is still hidden.
        try {
            this.activity.setProgressBarIndeterminateVisibility(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
    }
}
