/*
 * On click, starts recording in the activity and then runs an ErrorReportTask built with the
 * activity passed for both constructor arguments.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ScanClickListener implements android.content.DialogInterface.OnClickListener
{
    BigBrotherActivity activity;

    ScanClickListener(BigBrotherActivity activity)
    {
        super();
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which)
    {
        activity.startRecording();
        ErrorReportTask task = new ErrorReportTask(activity,activity);
        task.execute();
    }
}
