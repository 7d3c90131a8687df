/*
 * Handles swipe-dismiss callbacks on the process list: onDismiss logs the direction and passes it
 * to processSwipeAction, which reads the swiped row's CpuSample from the activity's
 * processAdapter. Deleting and killing each check an int preference first. While that preference
 * is 0, the work goes to BigBrotherActivity.showActionConfirm with the matching action code;
 * otherwise it runs at once. The immediate paths mirror ConfirmActionClickListener, except that
 * the pid search tries packageName before procName and the kill is named with procName.
 */
package com.torroren.ProcessProfilerP;

import android.app.Activity;
import android.app.ActivityManager;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.CpuSample;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.SystemInfo;

import java.util.List;

final class ProcessActionListener implements com.torroren.swipe.DismissCallback
{

    BigBrotherActivity activity;

    ProcessActionListener(BigBrotherActivity activity)
    {
        super();
        this.activity = activity;
    }


    // Action 2 removes the process from the history, action 1 kills it
    private void processSwipeAction(final ListView listView, final int positions[], final int direction, final BigBrotherActivity activity) {
        // Only the first swiped position is used, even when several rows are dismissed.
        CpuSample currentSample = (CpuSample)activity.processAdapter.getItem(positions[0]);
        String procName = currentSample.getProcessName();
        String packageName = currentSample.getPackageName();
        // direction selects the action: 2 deletes the package's history rows, 1 kills the running
        // process, and any other value only refreshes the list.
        if(direction == 2)
        {
            // The key btnDeleteFromHistoryMain1 defaults to 0, which routes to the confirm dialog
            // with that key; any other stored value deletes straight away.
            if(positions.length > 0)
                if(new DeviceUtils().getIntPreference("btnDeleteFromHistoryMain1", activity,0) == 0)
                    BigBrotherActivity.showActionConfirm(activity,activity.getString(R.string.DeleteFromHistory),"btnDeleteFromHistoryMain1",activity.actionDeleteHistory,procName,packageName);
                else
                    try
                    {
                        // Single quotes are doubled, so a name such as a'b becomes 'a''b' in the
                        // literal, and a null packageName becomes the text null through
                        // String.valueOf. An exception here produces no message, unlike in the
                        // confirm listener.
                        String sql = "delete from torroren_analysis where package_name=\'" + String.valueOf(packageName).replace("'", "''") + "\'";
                        ProfilerDatabase.getInstance(activity);
                        ProfilerDatabase.openWritable();
                        ProfilerDatabase.executeSql(sql);
                        activity.refreshProcesses();
                    }
                    catch(Exception e)
                    {}
        } else
        if(direction == 1)
        {
            int p = 0;
            if(positions.length > 0)
            {
                if(new DeviceUtils().getIntPreference("btnKillTaskMain1", activity,0) == 0)
                {
                    BigBrotherActivity.showActionConfirm(activity,activity.getString(R.string.killwarning),"btnKillTaskMain1",activity.actionKill,procName,packageName);
                } else
                {
                    // Pid lookup order: findPid on packageName, then on procName, then a
                    // case-insensitive scan of running app processes; at each stage 0 means not
                    // found.
                    p = SystemInfo.findPid(packageName);
                    if(p == 0)
                        p = SystemInfo.findPid(procName);
                    if (p==0) {
                        ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
                        for(int i=0 ;i < runningApps.size(); ++i){
                            ActivityManager.RunningAppProcessInfo info = runningApps.get(i);
                            if(info.processName.equalsIgnoreCase(packageName) || info.processName.equalsIgnoreCase(procName)  ){
                                p = info.pid;
                                break;
                            }
                        }
                    };
                    // A found pid is passed as a decimal string, so 1234 becomes "1234".
                    if(p == 0)
                    {
                        Toast.makeText(activity, activity.getString(R.string.processNotRunning), Toast.LENGTH_SHORT).show();
                        // Returning here skips the notifyDataSetChanged call below, so only the
                        // toast appears.
                        return;
                    }
                    else
                        DeviceUtils.killProcessWithToast(Integer.toString(p), procName, activity);
                }
            }
        }
        // Runs after both actions and also for unknown direction values, so the adapter always
        // redraws the rows.
        activity.processAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDismiss(ListView listView, int positions[], int direction) {
        // Logs the raw direction under the tag TAG before acting on it.
        Log.d("TAG",String.valueOf(direction));
        processSwipeAction(listView, positions, direction, activity);
    }

}
