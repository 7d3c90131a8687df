/*
 * Dialog button listener that, whichever button is clicked, calls onBackPressed on the battery
 * chart activity it was given, so a click acts like pressing Back.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class BackPressListener implements DialogInterface.OnClickListener {
    final BatteryDetailsChartActitivty activity;

    BackPressListener(BatteryDetailsChartActitivty paramBatteryDetailsChartActitivty)
    {
        this.activity = paramBatteryDetailsChartActitivty;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.activity.onBackPressed();
    }
}
