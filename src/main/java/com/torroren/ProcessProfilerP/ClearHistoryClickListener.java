/*
 * On click, rebuilds the profiler database through DeviceUtils.rebuildDatabase and then reloads
 * the process list, so the list reflects the rebuilt data.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ClearHistoryClickListener implements android.content.DialogInterface.OnClickListener
{
    BigBrotherActivity activity;
    ClearHistoryClickListener(BigBrotherActivity activity)
    {
        super();
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which)
    {
        DeviceUtils.rebuildDatabase(activity);
        activity.refreshProcesses();
    }
}
