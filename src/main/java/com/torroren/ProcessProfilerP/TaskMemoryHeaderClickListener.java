/*
 * Attached to the memory column header. Each click toggles the shared static memorySortFlipped
 * flag and sorts the activity's data set by order type 2, using direction 1 on one click and -1 on
 * the next, and saves that order. It then asks the handler to recopy the list and reapplies the
 * network column's visibility from the check box.
 */
package com.torroren.ProcessProfilerP;

import android.content.Intent;
import android.view.View;

/**
 * Each click flips the static memory-sort flag, re-sorts by type 2, then sends 201 with arg1 1 so
 * the handler recopies the list.
 */
final class TaskMemoryHeaderClickListener implements android.view.View.OnClickListener {

    TaskMemoryHeaderClickListener(TaskProcessMgrActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        new Intent(activity, TaskProcessMgrActivity.ProcessSettings.class);
        // The flag is static, so it outlives the activity instance, and the first click in a fresh
        // process always uses direction 1.
        if (TaskProcessMgrActivity.memorySortFlipped) {
            TaskProcessMgrActivity.memorySortFlipped = false;
            activity.applySort(2, -1);
        } else {
            TaskProcessMgrActivity.memorySortFlipped = true;
            activity.applySort(2, 1);
        }
        activity.handler.sendMessage(activity.handler.obtainMessage(201, 1, 0));
        // advancedCheckBox must already be assigned before the first click, or this line throws.
        if (activity.advancedCheckBox.isChecked())
            activity.showAdvancedColumns();
        else
            activity.hideAdvancedColumns();
    }

    final TaskProcessMgrActivity activity;
}
