/*
 * Turns a choice in a process action menu into a call on TaskProcessMgrActivity for one
 * ProcessItem, either applying the action at once or routing it through a confirmation when
 * confirm is set.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class TaskActionMenuClickListener implements android.content.DialogInterface.OnClickListener {

    TaskActionMenuClickListener(TaskProcessMgrActivity activity, boolean confirm, ProcessItem item) {
        super();
        this.activity = activity;
        this.confirm = confirm;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        // Button index i maps to action i + 1. With confirm set, actions 2 and 4 are asked first
        // and every other action runs.
        if (!confirm || i + 1 != 2 && i + 1 != 4) {
            // For example, i 2 gives action 3, applied at once; with confirm set, i 1 goes to
            // confirmAction(item, 2).
            int j = i + 1;
            activity.applyAction(item, j);
        } else
            activity.confirmAction(item, i + 1);
    }

    final TaskProcessMgrActivity activity;
    final boolean confirm;
    final ProcessItem item;
}
