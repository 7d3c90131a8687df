/*
 * Receives a broadcast and, when checkAutoStartApp is true in the default shared preferences,
 * starts CPULoggerService. Otherwise it ends the process with System.exit.
 */
package com.torroren.ProcessProfilerP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StartupActivity extends BroadcastReceiver {
     @Override
     public void onReceive(Context context, Intent intent) {
         
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         // The flag defaults to false, so the service starts only once the flag has been saved as
         // true.
         if (!(preferences.getBoolean("checkAutoStartApp", false))) {
        	 System.exit(0);
         } else {
        	 // create cpulogging intent
        	 {
                 Intent myIntent = new Intent(context, CPULoggerService.class);

                 myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 context.startService(myIntent);
        	 } 
      	 
         }
     }
 }
