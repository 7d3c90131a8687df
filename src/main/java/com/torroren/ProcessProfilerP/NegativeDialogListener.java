/*
 * Handles a negative button by doing nothing, so declining only lets the dialog close without any
 * other effect.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class NegativeDialogListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    NegativeDialogListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
