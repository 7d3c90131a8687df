/*
 * Builds a Snapshot of device state from Android system services, sysfs files and the profiler
 * database. getSnapshot is the entry point: it reads memory from ActivityManager, battery data
 * from the sticky ACTION_BATTERY_CHANGED intent, free storage through getStorageInfo, network
 * state from ConnectivityManager, CPU temperature through readTemperature, and CPU health from
 * ProfilerDatabase. The stored Context serves every system-service lookup and preference read, so
 * it must be non-null before getSnapshot or readTemperature runs. The external storage path is
 * cached in the static BigBrotherActivity.sdcardPath, which this class shares with the activity.
 */
package com.torroren.ProcessProfilerP.data;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import com.torroren.ProcessProfilerP.BigBrotherActivity;
import com.torroren.ProcessProfilerP.R;

/**
 * Turns off lint's API-level check for the whole class, which calls the long-returning StatFs
 * getters.
 */
@SuppressLint("NewApi")
public final class SystemMonitor
{
    private Context context;

    public SystemMonitor(Context context1)
    {
        context = null;
        context = context1;
    }

    /**
     * Returns free storage percentages. extAvailable stays false unless an external StatFs is read
     * successfully.
     */
    private StorageLevels getStorageInfo()
    {
        boolean sdcardFound;

        StorageLevels storage = new StorageLevels();
        storage.extAvailable = false;
        // A failure reading the data partition is logged and storagePercent is not assigned, but
        // external storage is still checked.
        try {
            StatFs fi = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            double blockSize = fi.getBlockSizeLong();
            // Sizes are computed as doubles from block counts times block size. For example,
            // 4096-byte blocks with 1000 in total and 250 available give a ratio of 0.25, stored
            // as 25.
            double Total = fi.getBlockCountLong() * blockSize;
            double Stat = blockSize * fi.getAvailableBlocksLong();
            fi.getFreeBlocksLong();
            // availBlocks / totalBlocks * 100
            storage.storagePercent = (long) ((float) (Stat / Total) * 100.0F);
        } catch (Exception e) {
            DeviceUtils.logException(e.getMessage(),e);
        }

        String sdcard = Environment.getExternalStorageState();
        // Only the "mounted" state counts; the read-only "mounted_ro" state and every other state
        // skip the external reading.
        if("mounted".equals(sdcard))
            sdcardFound = true;
        else
        if("mounted_ro".equals(sdcard))
            sdcardFound = false;
        else
            sdcardFound = false;
        if(sdcardFound)
        {
            // The path comes from the static cache when it is set, or else from the sdcard_mount
            // string preference, which is then written into the cache. A null preference leaves
            // the cache null, so the next call reads the preference again.
            if(BigBrotherActivity.sdcardPath != null)
                sdcard = BigBrotherActivity.sdcardPath;
            else
                sdcard = BigBrotherActivity.sdcardPath = new DeviceUtils().getStringPreference("sdcard_mount",context,null);
            // The StatFs block below runs only when a path is known. No known path leaves
            // extAvailable false.
            if(null != sdcard )
            {
                StatFs si;
                // A path that StatFs can't read falls back to the default external storage directory
                try {
                    si = new StatFs(sdcard);
                } catch (Exception e) {
                    DeviceUtils.logException(e.getMessage(),e);
                    try {
                        si = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                    } catch (Exception e2) {
                        DeviceUtils.logException(e2.getMessage(),e2);
                        // When both attempts fail, si stays null, no external percentage is
                        // written and extAvailable remains false.
                        si = null;
                    }
                }
                if(si != null)
                {
                    // Uses the same arithmetic as the data partition, so 8 GB available out of 32
                    // GB gives 25.
                    double blockSize = si.getBlockSizeLong();
                    double Total = si.getBlockCountLong() * blockSize;
                    double Stat = blockSize * si.getAvailableBlocksLong();
                    si.getFreeBlocksLong();

                    // availBlocks / totalBlocks * 100
                    storage.extStoragePercent = (long) ((float) (Stat / Total) * 100.0);
                    // Set only after a percentage is computed, so a true value always comes with a
                    // freshly computed extStoragePercent.
                    storage.extAvailable = true;
                }
            } else
            {
                storage.extAvailable = false;
            }
        } else
        {
            storage.extAvailable = false;
        }
        return storage;
    }


    public Snapshot getSnapshot() {
        Snapshot snapshot = new Snapshot();
        MemoryInfo info = new MemoryInfo();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Integer division truncates to whole mebibytes, so 1,572,864,000 bytes gives 1500.
        long availableMegs = mi.availMem / 1048576L;
        info.setAvailableMb(availableMegs);
        info.setLowMemory(mi.lowMemory);
        snapshot.memory = info;
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without subscribing to updates.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The extra is in tenths of a degree Celsius, and integer division truncates, so 395
        // becomes 39.
        int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10;
        int status = batteryIntent.getIntExtra("status", 0);
        int level = batteryIntent.getIntExtra("level", 0);
        int batteryHealth = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        // The battery score adds one point each for a temperature below 39, GOOD health, and a
        // charging, discharging or full status. plugtype_score is never raised, so the score
        // ranges from 0 to 3; for example, 30 degrees, good health and charging give 3.
        int score = 0;
        int temperature_score = 1;
        int health_score = 0;
        int status_score = 0;
        int plugtype_score = 0;
        // The reading is already in whole degrees, so 39 and above loses the temperature point.
        if(temperature >= 39)
            temperature_score = 0;
        BatteryRecord bat = new BatteryRecord();
        bat.setTemperature(temperature);
        bat.setLevel(level);
        // Every health code, unknown ones included, sets a text from string resources; only GOOD
        // earns a point.
        switch(batteryHealth)
        {
            case BatteryManager.BATTERY_HEALTH_DEAD: // '\004'
                bat.setHealth(context.getString(R.string.dead));
                break;

            case BatteryManager.BATTERY_HEALTH_GOOD: // '\002'
                health_score = 1;
                bat.setHealth(context.getString(R.string.good));
                break;

            case BatteryManager.BATTERY_HEALTH_OVERHEAT: // '\003'
                bat.setHealth(context.getString(R.string.overheat));
                break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: // '\005'
                bat.setHealth(context.getString(R.string.overvoltage));
                break;

            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                bat.setHealth(context.getString(R.string.failure));
                break;

            case BatteryManager.BATTERY_HEALTH_UNKNOWN: // '\001'
            default:
                bat.setHealth(context.getString(R.string.unknown)); 
                break;
        }
        // Status texts are fixed English strings rather than resources, and NOT_CHARGING and
        // unlisted codes score 0.
        switch(status)
        {
            default:
                bat.setStatus("Unknown");
            break;

            case BatteryManager.BATTERY_STATUS_CHARGING: // '\002'
                status_score = 1;
                bat.setStatus("Charging");
            break;

            // Discharging counts as a good score, the same as charging and full.
            case BatteryManager.BATTERY_STATUS_DISCHARGING: // '\003'
                status_score = 1;
                bat.setStatus("Dis-charging");
            break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: // '\004'
                bat.setStatus("Not charging");
            break;

            case BatteryManager.BATTERY_STATUS_FULL: // '\005'
                status_score = 1;
                bat.setStatus("Full");
            break;
        }
        score = temperature_score+health_score+plugtype_score+status_score;
        bat.setScore(score);
        snapshot.battery = bat;
        StorageLevels storage = getStorageInfo();
        snapshot.storage = storage;
        final ConnectivityManager conMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected here.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            snapshot.connected = true;
        else
            snapshot.connected = false;
        final ConnectivityManager conMgr2 =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked with isConnected only, so a Wi-Fi link that is still connecting reads
        // false, unlike the general flag above.
        NetworkInfo wf = conMgr2.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wf != null && wf.isConnected())
            snapshot.wifiConnected = true;
        else
            snapshot.wifiConnected = false;
        snapshot.cpuTemp = readTemperature();

        // If the database query throws, cpuHealth falls back to STATE_MEDIUM.
        int i = Snapshot.STATE_MEDIUM;
        try
        {
            // getInstance must run before openWritable; its return value is unused, and the static
            // calls rely on it having run.
            ProfilerDatabase.getInstance(context);
            ProfilerDatabase.openWritable();
            i = ProfilerDatabase.getCpuHealth();
        }
        catch(Exception e) { }
        snapshot.cpuHealth = i;
        return snapshot;
    }

    /**
     * Returns the first usable reading in whole degrees from a fixed list of sysfs paths tried in
     * order, or -1 when none yields a number.
     */
    public int readTemperature() {
        // The boolean preference debug_temp_log, off by default, turns on a log line at each step,
        // each tagged with the path index.
        boolean tempDebug = new DeviceUtils().getBooleanPreference("debug_temp_log",context,false);
        String temperatureDevicePath[] = {"/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature"
                ,"/sys/devices/platform/tegra-i2c.4/i2c-4/4-004c/temperature"
                ,"/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp"
                ,"/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp"
                ,"/sys/class/thermal/thermal_zone1/temp"
                ,"/sys/class/i2c-adapter/i2c-4/4-004c/temperature"
                ,"/sys/devices/platform/omap/omap_temp_sensor.0/temperature"
                ,"/sys/devices/platform/tegra_tmon/temp1_input"
                ,"/sys/devices/platform/s5p-tmu/temperature"
                ,"/sys/class/thermal/thermal_zone0/temp"
                ,"/sys/devices/virtual/thermal/thermal_zone0/temp"
                ,"/sys/class/hwmon/hwmon0/device/temp1_input"
                ,"/sys/devices/virtual/thermal/thermal_zone1/temp"
                ,"/sys/devices/platform/s5p-tmu/curr_temp"
                ,"/sys/kernel/debug/tegra_thermal/temp_tj"
                ,"/sys/class/thermal/thermal_zone"
                ,"/sys/class/thermal/thermal_zone0/temp"
                ,"/sys/class/thermal/thermal_zone1/temp"
                ,"/sys/class/thermal/thermal_zone10/temp"
                ,"/sys/class/thermal/thermal_zone11/temp"
                ,"/sys/class/thermal/thermal_zone12/temp"
                ,"/sys/class/thermal/thermal_zone13/temp"
                ,"/sys/class/thermal/thermal_zone14/temp"
                ,"/sys/class/thermal/thermal_zone15/temp"
                ,"/sys/class/thermal/thermal_zone16/temp"
                ,"/sys/class/thermal/thermal_zone17/temp"
                ,"/sys/class/thermal/thermal_zone2/temp"
                ,"/sys/class/thermal/thermal_zone3/temp"
                ,"/sys/class/thermal/thermal_zone4/temp"
                ,"/sys/class/thermal/thermal_zone5/temp"
                ,"/sys/class/thermal/thermal_zone6/temp"
                ,"/sys/class/thermal/thermal_zone7/temp"
                ,"/sys/class/thermal/thermal_zone8/temp"
                ,"/sys/class/thermal/thermal_zone9/temp"};

        int tmp = 0;
        for(int tmpid = 0; tmpid < temperatureDevicePath.length; tmpid++){
            String theTemp = DeviceUtils.readFileContents(temperatureDevicePath[tmpid]);
            if(tempDebug)
                DeviceUtils.logMessage("CT0::INX:"+String.valueOf(tmpid));
            // An empty read skips the path.
            if (!theTemp.equals("") ) {
                try {
                    // Text from the first space onward is dropped, so "47 C" becomes "47". A space
                    // at index 0 is kept, because trimming happens only when start > 0.
                    int start = theTemp.indexOf(" ");
                    if(start > 0)
                    {
                        theTemp = theTemp.substring(0, start + 0);
                        if(tempDebug)
                            DeviceUtils.logMessage("CT2:INX:"+String.valueOf(tmpid)+":"+theTemp);
                    } else
                    {
                        if(tempDebug)
                            DeviceUtils.logMessage("CT3:INX:"+String.valueOf(tmpid)+":"+theTemp);
                    }
                    // A value that doesn't parse throws here; the catch below logs it when
                    // debugging is on, and the loop moves on to the next path.
                    tmp = Integer.valueOf(theTemp);
                    if(tempDebug)
                        DeviceUtils.logMessage("CT4:INX:"+String.valueOf(tmpid)+":"+tmp);
                    // Values above 200 are taken as millidegrees
                    if(tmp>200)
                        tmp=tmp/1000;
                    // If the value is still above 200 after dividing, meaning raw values of 201000
                    // or more, the first two characters of the text are used instead, so "250000"
                    // gives 25.
                    if(tmp>200)
                    {
                        if(tempDebug)
                            DeviceUtils.logMessage("CT5:INX:"+String.valueOf(tmpid)+":"+tmp+"\ttmpid:"+tmpid);
                        theTemp = theTemp.substring(0, 2);
                        return (tmp = Integer.valueOf(theTemp));
                    }
                    // The first path that parses ends the search, even when division turned a raw
                    // value from 201 to 999 into 0. Raw values up to 200, negatives included, come
                    // back unchanged.
                    return tmp;
                } catch ( Exception ex ) {

                    if(tempDebug)
                        DeviceUtils.logException("CT6:INX:"+String.valueOf(tmpid)+":"+theTemp,ex);
                }
            }
        }
        if(tempDebug)
            DeviceUtils.logMessage("CT7:-1");
        // Reached only when every path was empty or failed to parse.
        return -1;
    }

}
