package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Applies a fixed action to a fixed list position. The item is looked up when clicked, so it is
 * whatever occupies that position then.
 */
final class ItemActionClickListener implements android.content.DialogInterface.OnClickListener {

    ItemActionClickListener(TaskProcessMgrActivity taskprocessmgractivity, int i, int j) {
        super();
        activity = taskprocessmgractivity;
        position = i;
        action = j;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        ProcessItem item = (ProcessItem)activity.listView.getItemAtPosition(position);
        activity.applyAction(item, action);
    }

    final TaskProcessMgrActivity activity;
    final int position;
    final int action;
}
