/*
 * Background loader for the process list screen. onPreExecute shows a spinner, and doInBackground
 * opens the database and queries the rows of the set named in the intent's extras, optionally
 * writing them to a CSV file. onPostExecute then hands the cursor to the activity, reports an
 * empty set, or does nothing when there was no cursor. The cursor passes between threads through
 * the resultCursor field, and one progress dialog is shared by all three steps and dismissed at
 * the end.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

/**
 * Loads the process rows for the set named in the source intent off the UI thread and, when
 * exportCsv is set, also writes them to a CSV file before handing the cursor to the activity.
 */
final class ProcessListLoadTask extends AsyncTask {
  final ProcessListActivity activity;
  private Intent sourceIntent;
  Context context;
  /**
   * Built in the constructor so onPreExecute only has to style and show it; dismissed in
   * onPostExecute if still showing.
   */
  private ProgressDialog progressDialog;
  /**
   * Written by doInBackground and read by onPostExecute, which AsyncTask runs afterwards on the UI
   * thread; null means there is nothing to show.
   */
  private Cursor resultCursor;
  private int mode=2;
  /**
   * When true, loadCursor writes a CSV and onPostExecute adds a saved or error message.
   */
  private boolean exportCsv=false;
  /**
   * Stays null unless the export threw.
   */
  private String exportError=null;

 public ProcessListLoadTask(ProcessListActivity activity, Context context, Intent intent, int m, boolean export) {
    this.activity = activity;
    sourceIntent=intent;
    this.context=context;
    progressDialog = new ProgressDialog(this.context);
    mode=m;
    exportCsv=export;
  }

  /**
   * Returns null when the intent or its extras are missing, so onPostExecute shows nothing in that
   * case; otherwise returns the cursor left on its first row.
   */
  private Cursor loadCursor(Intent intent)
  {
   	Cursor c=null;
	if ( intent != null)
	{	
		Bundle extras = intent.getExtras();
		if (extras == null ) {
			// Runs from doInBackground, so the toast is handed to the UI thread, which has a looper.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context,activity.getString(R.string.plaProcOptionsG1), Toast.LENGTH_SHORT).show();
				}
			});
			
		}
		else
		{
			// getString returns null when set_name is missing, and that null goes straight to the
			// query.
			String name = extras.getString("set_name");
			ProfilerDatabase db = ProfilerDatabase.getInstance(activity);
			// The database is opened before the query; queryProcessesForSet needs it open.
			ProfilerDatabase.openWritable();

			progressDialog.setMax(100);
         	progressDialog.setProgress(50);
			int cpuLimiter = ProcessListActivity.cpuLimitPercent;
			int m=this.mode;
			// The cursor belongs to this task until showCursor takes it or onPostExecute closes
			// it.
			c = db.queryProcessesForSet(name);
	
	
		// Export reuses the same cursor that is later shown in the list, which is why it is
		// rewound to the first row afterwards.
		if ( exportCsv )
		{
            progressDialog.setProgress(10);
            try
            {
                StringBuffer writeData = new StringBuffer();
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop writes
                // only the header.
                c.moveToFirst();
                progressDialog.setProgress(40);
                                                         
                //write headers
                writeData.append("process_name,package_name,max_cpu,avg_cpu,max_mem,avg_mem,max_netrx,max_nettx\n");
                                                                                
                // Each row becomes one line of eight comma-separated values; names are written as
                // they are, so a comma inside a process or package name would shift the columns.
                while(!c.isAfterLast())
                { 
                    String line = c.getString(c.getColumnIndex("process_name")) + ",";
                    line += c.getString(c.getColumnIndex("package_name")) + ",";
                    // A row comes out like proc,pkg,12,3,2048,1024,0,0 followed by CR LF.
                    line += c.getInt(c.getColumnIndex("max_cpu")) + ",";
                    line += c.getInt(c.getColumnIndex("avg_cpu")) + ",";
                    line += c.getInt(c.getColumnIndex("max_mem")) + ",";
                    line += c.getInt(c.getColumnIndex("avg_mem")) + ",";
                    line += c.getInt(c.getColumnIndex("max_netrx")) + ",";
                    // Data rows end in "\r\n" while the header ends in "\n", so the file mixes
                    // line endings.
                    line += c.getInt(c.getColumnIndex("max_nettx")) + "\r\n";
                    writeData.append(line);
                    c.moveToNext();
                }
                // Rewinds so showCursor starts from the first row rather than past the end.
                c.moveToFirst();
                progressDialog.setProgress(70);
                // Written in one call under a fixed file name; where it lands is decided by
                // DeviceUtils.
                DeviceUtils.writeBufferToFile("cpumonitor_process_info.txt",writeData);
                                                            
            }
            catch(Exception ex)
            {
                // A failed write is logged and reported; the cursor is still returned and shown.
                DeviceUtils.logException(ex.getMessage(),ex);
                // String.valueOf turns a null message into the text null, so any failure still
                // counts as an error below.
                exportError=String.valueOf(ex.getMessage());
            }
		}
		progressDialog.setProgress(100);
		}
	
	}
		
	// Null when the intent or its extras were missing; otherwise the cursor, which may be empty.
	return c;	
  }

  /**
   * The return value is unused; the result is passed through resultCursor instead.
   */
  protected final Object doInBackground(Object... params) 
  {
  	resultCursor =  loadCursor(sourceIntent);
  	return 0L;
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
  	progressDialog.setProgress(90);
  	// A null cursor skips every dialog, and only the progress dismissal below runs.
  	if ( resultCursor != null)
  	{
   	 	// An empty set leads to a dialog that deletes the set and opens preferences instead of
   	 	// showing the list.
   	 	if (resultCursor.getCount()>0) 
   	 	{
       		activity.listView = this.activity.getListView();
       		if ( exportCsv )
       		{	
                // The message names only the external storage root, not the file name.
                String message="Data saved to "+Environment.getExternalStorageDirectory().getAbsolutePath();
                // An export error replaces the success text, but the list is still shown.
                if (exportError != null) message="Error saving export data:"+exportError;
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(activity.getString(R.string.OK),new DismissClickListener(this));
                builder.show();
			}
       		progressDialog.setProgress(100);
    		// This task does not close the cursor on this path; the activity receives it.
    		this.activity.showCursor(resultCursor);
   	 	}
   	 	else
   	 	{
   	 		Intent i= sourceIntent;
   	 		String message= activity.getString(R.string.plaProcOptionsG7);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(message);
            builder.setCancelable(true);
            // The listener receives this task and the original intent.
            builder.setPositiveButton(activity.getString(R.string.OK),new PreferencesLaunchListener(this,i));
            builder.show();
            // the list is not shown, so nothing else would close the cursor
            resultCursor.close();
   		}
  	}
    // Dismiss can throw if the window has already gone, so the exception is swallowed.
    if (progressDialog.isShowing())
    {
      try
      {
        progressDialog.dismiss();
      }
      catch (Exception E)
      {
      }
    }
  }
  	
  
  @Override
  protected final void onPreExecute()
  {
    // Runs on the UI thread before doInBackground, so the spinner is up while the query runs.
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage(this.activity.getString(R.string.plaProcOptionsG4));
    progressDialog.setProgress(20);
    try
    {    
      // Show can fail when the activity is finishing; the task then runs without a dialog.
      progressDialog.show();
    }
    catch (Exception e)
    {
    }
  }
  
  @Override
  protected final void onProgressUpdate(Object[] values)
  {
  	
  }
}
