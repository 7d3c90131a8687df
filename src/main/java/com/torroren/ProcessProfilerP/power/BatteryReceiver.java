/*
 * Receives battery-changed broadcasts and stores the temperature extra (tenths of a degree
 * Celsius, 0 if absent) in AppService's static temperature field. It then sets batteryChanged so a
 * waiting doWakefulWork loop stops polling.
 */
package com.torroren.ProcessProfilerP.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver {

    final AppService appService;

    BatteryReceiver(final AppService appsvc) {
        appService = appsvc;
    }

    @Override
    public final void onReceive(final Context ctx, final Intent intent) {
        final int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        appService.temperature = temp;
        AppService.batteryChanged = true;
    }

}
