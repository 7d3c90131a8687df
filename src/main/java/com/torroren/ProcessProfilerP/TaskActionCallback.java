/*
 * Applies an action to a swiped-away process row, asking for confirmation first while a stored
 * preference is still 0. Swipe action 1 maps to applyAction code 2 under key "btnKillTask1", and
 * action 2 maps to code 4 under "btnIgnoreTask2". Only the first dismissed position is handled.
 */
package com.torroren.ProcessProfilerP;

import android.util.Log;
import android.widget.ListView;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.swipe.DismissCallback;

final class TaskActionCallback implements DismissCallback {

    TaskActionCallback(TaskProcessMgrActivity taskprocessmgractivity) {
        super();
        activity = taskprocessmgractivity;
    }

    @Override
    public final void onDismiss(ListView listview, int positions[], int action) {
        Log.d("TAG", String.valueOf(action));
        if (action == 1) {
            if (positions.length > 0) {
                int i = positions[0];
                DeviceUtils utils = new DeviceUtils();
                // A stored 0, the default, shows the confirm dialog with the key, position and
                // code, and leaves the row in place. Otherwise the action runs at once and the row
                // is removed from the adapter.
                if (DeviceUtils.getIntPreference("btnKillTask1", activity, 0) == 0) {
                    String s = activity.getString(R.string.killwarning);
                    TaskProcessMgrActivity.showConfirmDialog(activity, s, "btnKillTask1", i, 2);
                } else {
                    // The item is read before the adapter entry at that position is removed,
                    // because removal shifts later rows up.
                    ProcessItem item = (ProcessItem)listview.getItemAtPosition(i);
                    activity.applyAction(item, 2);
                    activity.adapter.remove(activity.adapter.getItem(i));
                }
            }
        } else if (action == 2 && positions.length > 0) {
            int j = positions[0];
            DeviceUtils utils = new DeviceUtils();
            if (DeviceUtils.getIntPreference("btnIgnoreTask2", activity, 0) == 0) {
                String s = activity.getString(R.string.ignorewarning);
                TaskProcessMgrActivity.showConfirmDialog(activity, s, "btnIgnoreTask2", j, 4);
            } else {
                ProcessItem item = (ProcessItem)listview.getItemAtPosition(j);
                activity.applyAction(item, 4);
                activity.adapter.remove(activity.adapter.getItem(j));
            }
        }
        // This runs for every action value, including ones neither branch handles, so the list
        // redraws after each swipe.
        activity.adapter.notifyDataSetChanged();
    }

    final TaskProcessMgrActivity activity;
}
