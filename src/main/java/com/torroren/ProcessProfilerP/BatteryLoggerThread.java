/*
 * Runs a background thread that polls the sticky battery broadcast, turns its extras into a
 * BatteryRecord, adds a CPU reading, and writes both to ProfilerDatabase, then sleeps until the
 * next poll. startLogging and stopLogging drive the loop through the static volatile flags, which
 * every instance shares. BatteryStatusReceiver fills the shared entry and toggles batteryChanged
 * from broadcasts, using the static name helpers here to turn battery codes into text.
 */
package com.torroren.ProcessProfilerP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.BatteryRecord;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.CpuReading;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.torroren.ProcessProfilerP.data.SystemMonitor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class BatteryLoggerThread extends Thread {
	/**
	 * Static and volatile, so one pair of flags serves every instance and writes from the UI
	 * thread are seen by the logger thread; keepRunning is the loop condition in run.
	 */
	public static volatile boolean running = false;
	public static volatile boolean keepRunning = true;

	public static boolean dataReady = false;

	/**
	 * Replaced by this thread in the constructor, so interrupting or starting it acts on the
	 * logger itself.
	 */
	Thread worker = new Thread();
	private boolean paused=false;
	long startTime = 0;
	/**
	 * Written both by the poll loop and by BatteryStatusReceiver; the loop clears it each time a
	 * record is stored.
	 */
	boolean batteryChanged=false;
	/**
	 * Filled in place by BatteryStatusReceiver on each broadcast where a battery is present.
	 */
	BatteryRecord entry = new BatteryRecord();
	
	ProfilerDatabase store = null;
	private BroadcastReceiver batteryReceiver = new BatteryStatusReceiver(
			this);
	
	//get plugged name
	static String pluggedName(int type)
	{
    	 // Only AC and USB are mapped; any other code, including -1 for a missing extra, gives
    	 // "Unknown".
    	 String type_name="Unknown";
    	 switch(type)
    	 {
         case BatteryManager.BATTERY_PLUGGED_AC:
        	 type_name="AC";
        	 break;
         case BatteryManager.BATTERY_PLUGGED_USB:
        	 type_name="USB";
        	 break;
    	 }
    	return type_name; 
	}
	
	//get health name
	static String healthName(int health)
	{
		// Codes not listed, such as -1 when the extra is absent, give "Unknown".
		String health_name="Unknown";
		switch(health)
		{
		case BatteryManager.BATTERY_HEALTH_GOOD: 
			health_name="Good Condition";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT: 
			health_name="Over Heat";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			health_name="Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			health_name="Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			health_name="Failure";
			break;
		}
		return health_name;
	}
	
	//get status name
	static String statusName(int status)
	{
		String status_name="Unknown";
		switch(status)
		{
		case BatteryManager.BATTERY_STATUS_CHARGING: 
			status_name="Charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING: 
			status_name="Discharging";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			status_name="Not Charging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			status_name="Full";
			break;
		}
		return status_name;
	}

	CPULoggerService service;
	public Context context;

	// initialize
	public BatteryLoggerThread(Context _context, CPULoggerService _service) {
		context = _context;
		service = _service;
		running=false;
		worker = this;
	}

	//start logger
	public final void startLogging() {
		running = true;
		// Set before the thread starts, so a stopLogging call made before run() begins still stops it.
		keepRunning = true;
		// Because worker is this, a second call on the same instance makes Thread.start throw
		// IllegalThreadStateException; a new instance is needed to log again.
		worker.start();
	}

	//stop logger
	public final void stopLogging() {
		keepRunning = false;
		running = false;
		try
		{
			// Interrupting ends the sleep in run early; the sleep's catch logs it, and the loop
			// then sees keepRunning false and exits.
			worker.interrupt();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void run() 
	{
		startTime = System.nanoTime();
		try
		{
			// If getting or opening the store fails, the error is only logged; store may then be
			// null, and each insert below fails into the loop's last catch.
			this.store=ProfilerDatabase.getInstance(context);
			this.store.openWritable();
		}catch(Exception e)
		{
			DeviceUtils.logException(e.getMessage(), e);
		}
		new DeviceUtils();
		dataReady = false;

		while (keepRunning) 
		{
			this.running = true;
			BatteryRecord record=null;
			new BatteryRecord();
			
			try
			{
			  // With a null receiver this registers nothing and just returns the last sticky
			  // ACTION_BATTERY_CHANGED intent; if that were null, the next line would throw and
			  // the catch would drop this poll.
			  Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

				int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
			
				// Integer division truncates: level 45 of scale 50 gives 90, level 1 of scale 3
				// gives 33; a scale of 0 throws and the poll is dropped.
				int percentCharged = (level*100)/scale;
				String healthString = healthName(health);
				// Yields text such as "Charging(USB)" or "Discharging(Unknown)".
				String plugType = statusName(status) + "("+pluggedName(plugged)+")";
				
				batteryChanged=true;
			
			Calendar.getInstance();
			SimpleDateFormat sdf=new SimpleDateFormat(ProfilerDatabase.dateFormat,Locale.getDefault());
			String timestamp=sdf.format(System.currentTimeMillis());
			
			record = new BatteryRecord();
			record.setSetName("AUTO");
			record.setLevel(percentCharged);
			record.setVoltage(voltage);
			record.setTemperature(temperature);
			record.setDateTime(timestamp);
			record.setHealth(healthString);
			record.setPlugType(plugType);
			record.setTechnology("N/A");
			// An average current of -1 marks rows from this poll; receiver rows carry the measured
			// average current instead.
			record.setCurrentAvg(-1);
			record.setPluggedType(pluggedName(plugged));
			
			}catch(Exception e) {DeviceUtils.logException(e.getMessage(), e); record = null;}
			
			// Since batteryChanged is set just above, this passes whenever the try finished
			// without an exception.
			if (record != null && batteryChanged == true)
			{
				batteryChanged=false;
				
		        // These zeros stay for any value not read before an exception, so a failed
		        // frequency read stores frequency and load as 0.
		        int cpuTemp=0;
		        int cpuFreq=0;
		        int cpuLoad=0;
		        try{
		        //get cpu details
		        cpuTemp=new SystemMonitor(context).readTemperature();
		        cpuFreq = SystemInfo.getCurrentCpuFreq();
				cpuLoad = SystemInfo.getCpuUsage();	
		        }catch(Exception e)
		        {
		        	DeviceUtils.logException("Error writing cputemp data",e);
		        }

		        //record cpu data
				CpuReading rs = new CpuReading();
				rs.setFrequency(cpuFreq);
				rs.setTemperature(cpuTemp);
				rs.setLoad(cpuLoad);
				try
				{
					// The sleep runs only after a successful insert; the wait length comes from
					// BigBrotherActivity.batteryLogIntervalMs.
					this.store.insertSample(record, rs);
					
			        //set checking frequency
			        try
			        {
			        	sleep(BigBrotherActivity.batteryLogIntervalMs);
			        }catch(Exception e)
			        {
			        	DeviceUtils.logException(e.getMessage(), e);
			        }	
			        
				}
				catch (Exception e)
				{
					DeviceUtils.logException(e.getMessage(), e);
				}
			}
		}
	}
}
