/*
 * Deletes every history row whose package_name matches the given package from the
 * torroren_analysis table, then reloads the process list. ProfilerDatabase.getInstance receives
 * the activity before the static openWritable and executeSql calls run. Only a successful delete
 * triggers refreshProcesses. Any failure is logged and shown with its message instead.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

final class DeleteHistoryEntryListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    final String packageName;

    DeleteHistoryEntryListener(BigBrotherActivity bigBrotherActivity, String packageName) {
        activity = bigBrotherActivity;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            ProfilerDatabase.getInstance(this.activity);
            // Escape quotes so the package name stays a literal in the statement
            String deleteStr = "delete from torroren_analysis where package_name='"
                    + String.valueOf(this.packageName).replace("'", "''") + "'";
            ProfilerDatabase.openWritable();
            ProfilerDatabase.executeSql(deleteStr);
            this.activity.refreshProcesses();
        } catch (Exception ex) {
            DeviceUtils.logException(ex.getMessage(), ex);
            this.activity.showMessage("Error deleting process from history: " + ex.getMessage());
        }
    }
}
