/*
 * Dialog button handler for PrefefencesActivity whose click runs no code; a standard AlertDialog
 * button still closes the dialog after the click.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class PrefsCancelListener implements DialogInterface.OnClickListener {

    final PrefefencesActivity activity;

    PrefsCancelListener(PrefefencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface p, int w) {
    }
}
