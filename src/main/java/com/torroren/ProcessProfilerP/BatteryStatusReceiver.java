/*
 * Broadcast receiver that reads battery extras and, when a battery is present, writes level,
 * voltage, temperature, health, plug text, technology and average current into its owner's shared
 * entry. It flags batteryChanged true in that case and false when no battery is reported.
 */
package com.torroren.ProcessProfilerP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

//receieves broadcast for battery stats
final class BatteryStatusReceiver extends BroadcastReceiver
{
	
	final BatteryLoggerThread owner;
	
    BatteryStatusReceiver(BatteryLoggerThread loggerThread)
    {
        this.owner = loggerThread;
    }

    //intent akan membawa status simpan dalam batterylevel
    public final void onReceive(Context context, Intent intent)
    {
        int level = Integer.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
        int scale = Integer.valueOf(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        // Defaults to false when the extra is missing, so such a broadcast is handled as having no
        // battery.
        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        Bundle bundle = intent.getExtras();
        bundle.toString();
        if (present)
        {
            int status = Integer.valueOf(intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
            int pluggedType = Integer.valueOf(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
          int health = Integer.valueOf(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
        //capacity
        	int percentCharged = level*100/scale;
        	  //technology 
      	  String techname = bundle.getString(BatteryManager.EXTRA_TECHNOLOGY);
      	  
      	// Bundle.getInt returns 0 for a missing key, so absent voltage, temperature or
      	// "current_avg" are stored as 0.
      	int voltage = bundle.getInt(BatteryManager.EXTRA_VOLTAGE);
      	int temperature = bundle.getInt(BatteryManager.EXTRA_TEMPERATURE);
      	int currentAmp = Integer.valueOf(bundle.getInt("current_avg"));
      	 
      	// The name helpers are static; calling them through owner uses no per-instance state.
      	String healthString=owner.healthName(health);
      	
      	String plugType = owner.statusName(status) + "("+owner.pluggedName(pluggedType)+")";
      	
      	owner.batteryChanged=true;
  		
  		Calendar.getInstance();
  		SimpleDateFormat sdf=new SimpleDateFormat(ProfilerDatabase.dateFormat,Locale.getDefault());
  		String timestamp=sdf.format(System.currentTimeMillis());
    	
		// Each broadcast overwrites the one shared entry, so only the latest values are held.
		owner.entry.setSetName("AUTO");
		owner.entry.setLevel(percentCharged);
		owner.entry.setVoltage(voltage);
		owner.entry.setTemperature(temperature);
		owner.entry.setDateTime(timestamp);
		owner.entry.setHealth(healthString);
		owner.entry.setPlugType(plugType);
		owner.entry.setTechnology(techname);
		owner.entry.setCurrentAvg(currentAmp);
		owner.entry.setPluggedType(owner.pluggedName(pluggedType));
		}
        else
        {
            owner.batteryChanged=false;
        }
    }
}
