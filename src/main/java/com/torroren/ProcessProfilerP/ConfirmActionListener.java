/*
 * Turns on the activity's battery saver through enableBatterySaver when the confirming dialog
 * button is pressed, with no check or feedback of its own.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ConfirmActionListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    ConfirmActionListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.enableBatterySaver();
    }
}
