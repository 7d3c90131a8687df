/*
 * Dialog button handler that carries out an action the user confirmed, chosen by comparing its
 * action code with activity.actionDeleteHistory. A delete runs a SQL delete on torroren_analysis
 * for packageName through ProfilerDatabase and then refreshes the process list, reporting any
 * exception through showMessage. Any other code is treated as a kill: the pid is looked up and
 * handed to DeviceUtils.killProcessWithToast, or a processNotRunning toast is shown.
 */
package com.torroren.ProcessProfilerP;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.SystemInfo;

import java.util.List;

/**
 * Runs the confirmed action: deletes history when action equals the activity's actionDeleteHistory,
 * otherwise kills the process.
 */
final class ConfirmActionClickListener implements android.content.DialogInterface.OnClickListener
{
    BigBrotherActivity activity;
    String procName;String packageName;
    int action;

    ConfirmActionClickListener(BigBrotherActivity activity, int action,String procName,String packageName)
    {
        super();
        this.activity = activity;this.action = action;this.procName = procName;this.packageName = packageName;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if(action == activity.actionDeleteHistory)
        {
            try
            {
                // Deletes by packageName, as the direct path in ProcessActionListener does. Quotes
                // are doubled to keep the SQL literal intact.
                String sql = "delete from torroren_analysis where package_name=\'" + String.valueOf(packageName).replace("'", "''") + "\'";
                // getInstance is called only for its effect before openWritable, and its return
                // value is unused, so the static calls that follow depend on this order.
                ProfilerDatabase.getInstance(activity);
                ProfilerDatabase.openWritable();
                ProfilerDatabase.executeSql(sql);
                activity.refreshProcesses();
            }
            catch(Exception e)
            {
                DeviceUtils.logException(e.getMessage(),e);
                String msg = "Error deleting process from history: " + e.getMessage();
                activity.showMessage(msg);
            }
        } else
        {
            // Tries procName first, then packageName, then ActivityManager's running processes
            // matched case-insensitively against either name; each step runs only while p is still
            // 0.
            int p = SystemInfo.findPid(procName);
            if(p == 0)
                p = SystemInfo.findPid(packageName);
            if (p==0) {
                ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
                for(int i=0 ;i < runningApps.size(); ++i){
                    ActivityManager.RunningAppProcessInfo info = runningApps.get(i);
                    if(info.processName.equalsIgnoreCase(procName) || info.processName.equalsIgnoreCase(packageName)  ){
                        p = info.pid;
                        break;
                    }
                }
            };
            // The kill toast is given packageName, not procName.
            if(p == 0)
                Toast.makeText(activity, activity.getString(R.string.processNotRunning), Toast.LENGTH_SHORT).show();
            else
                DeviceUtils.killProcessWithToast(Integer.toString(p), packageName, activity);
        }
    }
}
