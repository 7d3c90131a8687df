/*
 * Uploads the statistics of every row in a process list to the server, one query per row, while a
 * horizontal progress dialog tracks the count. doInBackground reads each row on the UI thread
 * through a FutureTask and waits for it, then submits the filled query from the background thread.
 * The first failure stops the loop and stores its message. onPostExecute then shows either a
 * success text or that message in an information dialog.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.torroren.ProcessProfilerP.data.ProcessQuery;
import com.torroren.ProcessProfilerP.data.ServerClient;

import java.util.concurrent.FutureTask;

final class SaveProcessesTask extends AsyncTask
{
    private Context context;
    private View rootView = null;
    private ListView listView = null;
    private ProgressDialog progressDialog;
    /**
     * Stays empty unless a row fails; onPostExecute reads it to pick the message.
     */
    private String errorMessage = "";
    private int errorCount = 0;
    final ProcessListActivity activity;

    public SaveProcessesTask(ProcessListActivity paramActivity, Context paramContext, ListView paramListView, View paramView)
    {
      this.activity = paramActivity;
        this.context = paramContext;
        // Built here but only shown in onPreExecute, which runs on the UI thread before
        // doInBackground.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        listView = paramListView;
        rootView = paramView;
    }

    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        ListView listView = this.listView;
        View rootView = this.rootView;
        // The list's size is read here; each row is read on the UI thread below, because the list
        // moves the same cursor whenever it redraws.
        int count = listView.getCount();
        progressDialog.setMax(count);
        for (int i = 0; i < count; i++)
        {
            // Final copies of the loop index and the query let the Runnable read and fill them.
            final int row = i;
            final ProcessQuery pQuery = new ProcessQuery();
            // A FutureTask with a null result turns the Runnable into work the background thread
            // can wait on.
            FutureTask read = new FutureTask(new Runnable() { public void run() {
            // get the item at index i
            SQLiteCursor pStats = (SQLiteCursor) activity.adapter.getItem(row);

            //prepare the data for this process
            String packageName = pStats.getString(pStats.getColumnIndex("package_name"));
            // The label comes from the activity, not the cursor, and the note is left blank for
            // this upload.
            String appLabel = activity.getProcessLabel(packageName);
            pQuery.packageName = packageName;
            pQuery.appLabel=appLabel;
            pQuery.note="";
            // getInt reads these stats as whole numbers.
            pQuery.avgCpu= pStats.getInt(pStats.getColumnIndex("avg_cpu"));
            pQuery.maxCpu= pStats.getInt(pStats.getColumnIndex("max_cpu"));
            pQuery.avgMem= pStats.getInt(pStats.getColumnIndex("avg_mem"));
            pQuery.maxMem= pStats.getInt(pStats.getColumnIndex("max_mem"));
            }}, null);
            activity.runOnUiThread(read);

            try
            {
                // Blocks until the UI thread has run the read. An exception thrown there comes
                // back wrapped in ExecutionException and ends the loop like a send failure.
                read.get();

                progressDialog.setProgress(i);
                ServerClient client = new ServerClient(context);
                ServerClient.submitQuery(pQuery);

            }
            catch (Exception e)
            {
                // A message-less exception is named by its class, so the dialog below still shows.
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                e.printStackTrace();
                // Rows after the failing one are not sent; rows before it already were.
                break;
            }

        }
        return 0L;
    }

    protected final void onPostExecute(Object paramObject)
    {
        if (progressDialog.isShowing())
            try
            {
                // Errors from dismiss are ignored, so the result dialog is still attempted.
                progressDialog.dismiss();
            }
            catch (Exception E)
            {
            }
        try
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
                dialog.setTitle(this.activity.getString(R.string.information));
                // An empty errorMessage means success.
                if (errorMessage.equals(""))
                    dialog.setMessage(this.activity.getString(R.string.plaProcOptionsG2));
                else
                    dialog.setMessage(errorMessage);

            // Close does nothing beyond the dialog's own dismissal.
            dialog.setNeutralButton(this.activity.getString(R.string.close), new
                    EmptyClickListener(this));
            dialog.show();
        }
        catch (Exception e)
        {
        }
    }
    protected final void onPreExecute()
    {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(this.activity.getString(R.string.plaProcOptionsG3));
        progressDialog.setCancelable(true);
        try
        {
            // A failure to show the progress dialog is swallowed and the upload still runs.
            progressDialog.show();
        }
        catch (Exception e)
        {
        }

    }

    protected final void onProgressUpdate(Object[] paramArrayOfObject)
    {
    }
}
