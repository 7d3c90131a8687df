package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Dialog button listener on the realtime screen that takes no action.
 */
final class RealtimeDialogDismissListener implements DialogInterface.OnClickListener {

    /**
     * Held for the screen the dialog belongs to; onClick does nothing with it.
     */
    final RealtimeActivity activity;

    RealtimeDialogDismissListener(RealtimeActivity realtimeactivity) {
        activity = realtimeactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
