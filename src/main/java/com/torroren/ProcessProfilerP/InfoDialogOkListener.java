/*
 * OK button handler for the message dialog that PrefsInfoClickListener builds; it runs no code,
 * and the AlertDialog closes itself after the click.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class InfoDialogOkListener implements DialogInterface.OnClickListener {

    final PrefsInfoClickListener parent;

    InfoDialogOkListener(PrefsInfoClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface p, int w) {
    }
}
