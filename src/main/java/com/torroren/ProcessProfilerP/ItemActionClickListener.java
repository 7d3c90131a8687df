package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Applies a fixed action to the item at a list position. The item is looked up when the dialog
 * is made, so a refresh that reorders the list meanwhile does not change it.
 */
final class ItemActionClickListener implements android.content.DialogInterface.OnClickListener {

    ItemActionClickListener(TaskProcessMgrActivity taskprocessmgractivity, int i, int j) {
        super();
        activity = taskprocessmgractivity;
        position = i;
        action = j;
        item = (ProcessItem)activity.listView.getItemAtPosition(position);
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.applyAction(item, action);
    }

    final TaskProcessMgrActivity activity;
    final int position;
    final int action;
    final ProcessItem item;
}
