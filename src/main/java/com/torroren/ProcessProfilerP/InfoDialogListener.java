/*
 * Click listener for a dialog in the battery details chart activity; its onClick is empty, so a
 * click runs no code of its own.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class InfoDialogListener implements android.content.DialogInterface.OnClickListener {

    InfoDialogListener(BatteryDetailsChartActitivty batterydetailschartactitivty) {
        super();
        activity = batterydetailschartactitivty;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }

    final BatteryDetailsChartActitivty activity;
}
