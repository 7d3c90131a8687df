/*
 * Waits ten seconds off the UI thread, then shows an information dialog if errorOccurred was set,
 * and always hides the title-bar progress spinner. The constructor turns the spinner on as soon as
 * the task is built, before execute is called. errorOccurred starts false and is only read here,
 * so another piece of code must set it before onPostExecute runs for the dialog to appear.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ErrorReportTask extends AsyncTask {

    final BigBrotherActivity activity;
    private Context context;
    boolean errorOccurred = false;

    public ErrorReportTask(BigBrotherActivity bigBrotherActivity, Context context) {
        this.activity = bigBrotherActivity;
        this.context = context;
        try {
            this.activity.setProgressBarIndeterminateVisibility(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sleeps for 10000 ms and always returns 0. An interrupt only ends the wait early and still
     * yields 0.
     */
    private static Long waitBeforeReport() {
        try {
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        return 0L;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.waitBeforeReport();
    }

    @Override
    protected final void onPostExecute(Object result) {
        try {
            if (this.errorOccurred) {
                String alertTitle = this.activity.getString(R.string.information);
                String alertMessage = this.activity.getString(R.string.lMainDialogAnErrorOccured);
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
                    alertDialog.setTitle(alertTitle);
                    alertDialog.setMessage(alertMessage);
                    // The neutral button gets a listener that does nothing, so pressing it just
                    // closes the dialog.
                    alertDialog.setNeutralButton(this.activity.getString(R.string.close), new ErrorDialogCloseListener(this));
                    alertDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                this.activity.setProgressBarIndeterminateVisibility(false);
            } catch (Exception t) {
                t.printStackTrace();
            }
        } catch (Exception ex) {
            DeviceUtils.logException(ex.getMessage(), ex);
        }
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
    }
}
