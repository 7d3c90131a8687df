/*
 * Dialog button handler for LiveActivity whose click runs no code; a standard AlertDialog button
 * still closes the dialog after the click.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class LiveDismissListener implements DialogInterface.OnClickListener {

    final LiveActivity activity;

    LiveDismissListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
