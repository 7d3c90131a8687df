/*
 * Handles the close button of the error dialog by doing nothing, so the button only dismisses the
 * dialog. The task reference it holds is not read.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ErrorDialogCloseListener implements DialogInterface.OnClickListener {

    final ErrorReportTask task;

    ErrorDialogCloseListener(ErrorReportTask errorReportTask) {
        task = errorReportTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
