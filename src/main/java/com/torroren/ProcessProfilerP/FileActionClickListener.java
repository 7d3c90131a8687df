package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Yes button of the delete confirmation: deletes the named data set.
 */
final class FileActionClickListener implements DialogInterface.OnClickListener {

    final ListFilesActivity activity;

    final String fileName;

    FileActionClickListener(ListFilesActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored.
        ListFilesActivity.removeSet(activity, fileName);
    }
}
