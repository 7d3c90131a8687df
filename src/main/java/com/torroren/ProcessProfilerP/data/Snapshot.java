/*
 * Carries one reading of device state assembled by SystemMonitor.getSnapshot: memory, battery,
 * storage, network flags, CPU temperature and a CPU health level. The STATE_ fields give health
 * levels from 0 to 3 and are static but not final.
 */
package com.torroren.ProcessProfilerP.data;

public final class Snapshot
{
    BatteryRecord battery;
    public boolean connected;
    int cpuHealth;
    public int cpuTemp;
    StorageLevels storage;
    public MemoryInfo memory;
    public boolean wifiConnected;
    public static int STATE_LOW = 1;
    public static int STATE_NONE = 0;
    public static int STATE_HIGH = 3;
    public static int STATE_MEDIUM = 2;

    public BatteryRecord getBattery()
    {
        return battery;
    }
    public StorageLevels getStorage()
    {
        return storage;
    }
    public MemoryInfo getMemory()
    {
        return memory;
    }

    public int getCpuHealth()
    {
        return cpuHealth;
    }



}
