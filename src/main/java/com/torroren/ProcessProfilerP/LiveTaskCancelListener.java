/*
 * Dialog button handler for LiveTaskActivity whose click runs no code; a standard AlertDialog
 * button still closes the dialog after the click.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class LiveTaskCancelListener implements DialogInterface.OnClickListener {

    final LiveTaskActivity activity;

    LiveTaskCancelListener(LiveTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
