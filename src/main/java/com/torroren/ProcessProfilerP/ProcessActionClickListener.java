/*
 * Applies a fixed action to a process item chosen when the listener is built. Every button of the
 * dialog runs the same action, because the clicked index is ignored.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ProcessActionClickListener implements android.content.DialogInterface.OnClickListener {

    ProcessActionClickListener(TaskProcessMgrActivity taskprocessmgractivity, ProcessItem processitem, int i) {
        super();
        activity = taskprocessmgractivity;
        item = processitem;
        action = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.applyAction(item, action);
    }

    final TaskProcessMgrActivity activity;
    final ProcessItem item;
    final int action;
}
