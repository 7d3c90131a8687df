/*
 * Queries the server for descriptions of a process in the background and reports the outcome on
 * the UI thread. The constructor shows a progress dialog, doInBackground runs fetchResults, and
 * onPostExecute then reads the fields that it set. An empty list prompts the user to add a
 * description, a non-empty list goes to the activity's response list, and a failure shows an error
 * dialog whose Close button finishes the activity. The failed, results and errorMessage fields are
 * written on the worker thread and read afterwards on the UI thread.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProcessQuery;
import com.torroren.ProcessProfilerP.data.ServerClient;

import java.util.ArrayList;

final class ProcessLookupTask extends AsyncTask {
    final ProcessLookupActivity activity;
    private int attempts = 0;
    private boolean failed = false;
    private String errorMessage = "";
    ProcessQuery request;
    private Context context;
    private ProgressDialog progressDialog;
    private ArrayList results;

    public ProcessLookupTask(final ProcessLookupActivity activity,
	    Context context, final ProcessQuery request) {
	super();
	this.activity = activity;
	this.request = request;
	this.context = context;
	// If the dialog can't be shown, an unshown one stands in, so the task still runs and
	// reports its result.
	try {
	    progressDialog = ProgressDialog.show(context, "Contacting Server",
		    "Please wait", true);
	} catch (Exception e) {
	    progressDialog = new ProgressDialog(context);
	}
    }

    /**
     * Starts from an empty list, which is what comes back when the query throws; the exception's
     * message is then kept in errorMessage.
     */
    private ArrayList fetchResults(ProcessQuery request) {
	results = new ArrayList();
	try {
	    // The new instance is not kept; only its construction with the context happens before the
	    // static query call.
	    new ServerClient(context);
	    results = ServerClient.queryServer(request);
	    failed = false;
	} catch (Exception e) {
	    failed = true;
	    errorMessage = e.getMessage();
	}
	return results;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
	results = fetchResults(request);
	// onPostExecute ignores this value, because the outcome travels through the fields instead.
	return (long) 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
	try {
	    if (!failed) {
		progressDialog.setMessage("Retrieving");

		// A query that succeeded but found nothing offers to add a description: Yes opens the
		// add-comment dialog, and No finishes the activity.
		if (results.size() == 0) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(
			    context);
		    builder
			    .setTitle(activity.getString(R.string.app_name))
			    .setMessage(
				    "Unable to find a description for this process in the database, would you like to add one now?")
			    .setPositiveButton("Yes",
				    new AddDescriptionListener(this))
			    .setNegativeButton("No",
				    new FinishOnNoListener(this)).show();
		} else {
		    activity.setResponseList(results);
		}
		if (progressDialog.isShowing()) {
		    progressDialog.dismiss();
		}
	    } else {
		if (progressDialog.isShowing()) {
		    progressDialog.dismiss();
		}
		// The error dialog is built on the progress dialog's context, and any exception while
		// showing it is swallowed.
		Context ctx = progressDialog.getContext();
		try {
		    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		    builder.setTitle("Information");
		    builder
			    .setMessage("The server reported an error while retrieving the informaiton, please try again");
		    builder.setNeutralButton("Close", new FinishOnCloseListener(
			    this));
		    progressDialog.dismiss();
		    builder.show();
		} catch (Exception d) {

		}

	    }
	} catch (Exception e) {
	    // Any exception thrown while handling the result is logged here instead of propagating on
	    // the UI thread.
	    DeviceUtils.logException("PLAEX", e);

	}

    }

    @Override
    protected final void onProgressUpdate(Object[] progress) {

    }

    @Override
    protected final void onPreExecute() {
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setMessage("Retrieving");
	progressDialog.setCancelable(true);
	try {
	    progressDialog.show();
	} catch (Exception e) {
	}
    }
}
