/*
 * Dialog button handler that runs ListFilesActivity's checkDatabase before calling onBackPressed,
 * so the check is done before the activity is left.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ListFilesExitListener implements DialogInterface.OnClickListener {

    final ListFilesActivity activity;

    ListFilesExitListener(ListFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.checkDatabase();
        activity.onBackPressed();
    }
}
