/*
 * AsyncTask that shows a progress dialog from its constructor and restyles it in onPreExecute. Its
 * background step returns at once. onPostExecute closes the progress dialog and, when hasError is
 * set, shows an error alert closed by RatingErrorDialogListener.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

final class RatingUpdateTask extends AsyncTask {
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Read in onPostExecute to decide whether the error alert is shown.
     */
    boolean hasError = false;
	final PrefefencesActivity activity;



    public RatingUpdateTask(PrefefencesActivity activityContext, Context contxt) {
    	this.activity = activityContext;
        context = contxt;

        // The dialog is shown while the task is being built, so construction has to happen on the
        // UI thread with a context able to show dialogs.
        progressDialog = ProgressDialog.show(context, "Updating Statistics", "Please wait", true);
    }

    @Override
    protected final Object doInBackground(Object[] arguments) {
    	// The result is a boxed long zero, and onPostExecute does not read it.
    	return 0l;
    }

    @Override
    protected final void onPostExecute(Object result) {
        progressDialog.setMessage("Updating");
        // onPreExecute made the dialog cancelable, so the user may already have closed it; the
        // check skips dismissing in that case.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(hasError) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Information");
            builder.setMessage("An error occured, please try again");
            DialogInterface.OnClickListener dialogClickListener = new RatingErrorDialogListener(this);
            builder.setNeutralButton("Close", dialogClickListener);
            builder.show();
        }
    }


    @Override
    protected final void onPreExecute() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Updating Rating");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // nothing here
    }
}
