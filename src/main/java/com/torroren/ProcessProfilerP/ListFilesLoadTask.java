/*
 * Loads the saved data set summaries off the main thread and binds them to ListFilesActivity's
 * list. doInBackground sets up the shared ProfilerDatabase and returns a query cursor.
 * onPostExecute runs on the main thread, wraps that cursor in a DatasetCursorAdapter, installs the
 * adapter and stops the title-bar progress spinner.
 */
package com.torroren.ProcessProfilerP;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

final class ListFilesLoadTask extends AsyncTask {

    final ListFilesActivity activity;

    private ListFilesLoadTask(ListFilesActivity activity) {
        this.activity = activity;
    }

    ListFilesLoadTask(ListFilesActivity activity, byte b) {
        this(activity);
    }

    @Override
    protected final Object doInBackground(Object[] pr) {
        ProfilerDatabase.getInstance(activity);
        ProfilerDatabase.openWritable();

        Cursor c = ProfilerDatabase.querySetSummaries(0);
        // Before API 11 the activity takes over the cursor's lifecycle, so the cursor is
        // deactivated and closed along with the activity.
        if (Build.VERSION.SDK_INT < 11) {
            activity.startManagingCursor(c);
        }
        return c;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Cursor cursor = (Cursor) result;
        super.onPostExecute(cursor);

        activity.adapter = new DatasetCursorAdapter(activity, cursor);

        activity.setListAdapter(activity.adapter);

        activity.adapter.newView(activity, cursor, activity.listView);

        try {
            // A failure here is only printed, so the list stays bound even if the spinner cannot
            // be hidden.
            activity.setProgressBarIndeterminateVisibility(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
