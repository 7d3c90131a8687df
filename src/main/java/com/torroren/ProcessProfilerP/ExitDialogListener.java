/*
 * Calls exitApp first and then finish when the exit button is pressed, so the activity's own
 * shutdown work runs before it is finished.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    ExitDialogListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.exitApp();
        this.activity.finish();
    }
}
