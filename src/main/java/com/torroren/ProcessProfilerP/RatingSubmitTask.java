/*
 * Sends one ProcessQuery to the server on a background thread while a progress dialog shows, then
 * reports success or failure in an information dialog. That dialog's Close button may finish the
 * activity. The progress dialog is shown as soon as the task is constructed. doInBackground
 * records the outcome in failed, which onPostExecute reads afterwards.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torroren.ProcessProfilerP.data.ProcessQuery;
import com.torroren.ProcessProfilerP.data.ServerClient;

final class RatingSubmitTask extends AsyncTask
{
  private boolean keepActivityOpen = false;
  final ProcessLookupActivity activity;
    private Context context;
    private boolean failed = false;
    private ProgressDialog progressDialog;

    private ProcessQuery processInfo;

    public RatingSubmitTask(ProcessLookupActivity paramProcessLookupActivity, Context paramContext, ProcessQuery paramProcessQuery, boolean paramBoolean)
    {
        activity = paramProcessLookupActivity;
        this.keepActivityOpen = paramBoolean;
        this.processInfo = paramProcessQuery;
        this.context = paramContext;
        // The final true makes the dialog indeterminate; onPreExecute later restyles this same
        // dialog and shows it again.
        progressDialog = ProgressDialog.show(paramContext, "Contacting Server", "Please wait", true);

    }

    private void showResultDialog(String paramString, boolean paramBoolean)
    {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
        localBuilder.setTitle("Information");
        localBuilder.setMessage(paramString);
        localBuilder.setNeutralButton("Close", new CloseRatingDialogListener(this, paramBoolean));
        localBuilder.show();
    }

    protected final Object doInBackground(Object[] arrayOfObject)
    {
        ProcessQuery localProcessQuery = this.processInfo;
        try
        {
            new ServerClient(this.context);
            ServerClient.submitQuery(localProcessQuery);
            this.failed = false;
            // Both paths return 0L, so only failed tells the outcome.
            return 0L;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            this.failed = true;
        }
        return 0L;
    }

    protected final void onPostExecute(Object paramObject)
    {
        progressDialog.setMessage("Updating");
        // The check skips dismiss when the user already cancelled the dialog, which
        // setCancelable(true) allows.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (!this.failed) {
            // Both messages carry keepActivityOpen on to CloseRatingDialogListener, which decides
            // whether Close finishes the activity.
            showResultDialog("Comment awaiting approval", this.keepActivityOpen);
        }
        else
        {
            showResultDialog("An error occured, please try again", this.keepActivityOpen);

        }

    }

    protected final void onPreExecute()
    {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Updating Rating");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    protected final void onProgressUpdate(Object[] paramArrayOfObject)
    {
    }

}
