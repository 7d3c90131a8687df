/*
 * Dialog button handler for ListFilesActivity whose click runs no code; a standard AlertDialog
 * button still closes the dialog after the click.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ListFilesCancelListener implements DialogInterface.OnClickListener {

    final ListFilesActivity activity;

    ListFilesCancelListener(ListFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
