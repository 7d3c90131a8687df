/*
 * Mutable pair with bean-style accessors and no checks. Before any setter runs, availableMb is 0
 * and lowMemory is false, Java's field defaults.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * Free memory in whole MB and the system's low-memory flag, as SystemMonitor.getSnapshot reads
 * them from ActivityManager.
 */
public final class MemoryInfo
{
    long availableMb;
    boolean lowMemory;

    public long getAvailableMb()
    {
        return availableMb;
    }

    public void setAvailableMb(long availableMb1)
    {
        availableMb = availableMb1;
    }

    public boolean isLowMemory()
    {
        return lowMemory;
    }

    public void setLowMemory(boolean lowMemory1)
    {
        lowMemory = lowMemory1;
    }
}
