/*
 * Sends a rating update for a process query to the server in the background, with a progress
 * dialog shown from construction until onPostExecute. doInBackground sets the failed flag, which
 * onPostExecute reads on the UI thread. On failure it shows an error dialog whose Close button
 * only closes it, and on success it shows nothing.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torroren.ProcessProfilerP.data.ProcessQuery;
import com.torroren.ProcessProfilerP.data.ServerClient;

final class ProcessUpdateTask extends AsyncTask {
    final ProcessLookupActivity activity;
    private ProcessQuery request;
    private Context context;
    private ProgressDialog progressDialog;
    boolean failed = false;

    public ProcessUpdateTask(ProcessLookupActivity activity, Context context,
	    ProcessQuery query) {
	super();
	this.activity = activity;
	this.request = query;
	this.context = context;
	progressDialog = ProgressDialog.show(context, "Contacting Server",
		"Please wait", true);
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
	try {
	    new ServerClient(context);
	    ServerClient.updateRating(request);
	    failed = false;
	} catch (Exception e) {
	    failed = true;
	    // The exception is only printed, so the user sees a generic message without its details.
	    e.printStackTrace();
	}
	return (long) 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
	progressDialog.setMessage("Updating");
	if (progressDialog.isShowing()) {
	    progressDialog.dismiss();
	}
	if (failed) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("Information");
	    builder.setMessage("An error occured, please try again");
	    builder.setNeutralButton("Close", new NoOpClickListener(this));
	    builder.show();
	}

    }

    @Override
    protected final void onProgressUpdate(Object[] arg0) {

    }

    @Override
    protected final void onPreExecute() {
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setMessage("Updating Rating");
	progressDialog.setCancelable(true);
	progressDialog.show();
    }
}
