/*
 * Listener for a button on a report screen dialog; onClick runs no code, so pressing it only lets
 * the dialog close, as AlertDialog buttons do by default.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Dialog button listener on the report screen that takes no action.
 */
final class ReportMessageOkListener implements DialogInterface.OnClickListener {

    /**
     * Held for the report screen; onClick ignores it and the button only closes the dialog.
     */
    final ReportActivity activity;

    ReportMessageOkListener(ReportActivity reportactivity) {
        activity = reportactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
