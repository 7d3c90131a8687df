package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Dialog button listener on the storage screen that takes no action.
 */
final class StorageDismissListener implements DialogInterface.OnClickListener {

    /**
     * Held for the storage screen; onClick ignores it and the button only closes the dialog.
     */
    final StorageAnalysisActivity activity;

    StorageDismissListener(StorageAnalysisActivity storageanalysisactivity) {
        activity = storageanalysisactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
