/*
 * Dialog button handler tied to a BatteryDetailsChartActitivty whose click runs no code; a
 * standard AlertDialog button still closes the dialog after the click.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class BatteryDetailsCancelListener implements DialogInterface.OnClickListener {

    final BatteryDetailsChartActitivty activity;

    BatteryDetailsCancelListener(BatteryDetailsChartActitivty activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
