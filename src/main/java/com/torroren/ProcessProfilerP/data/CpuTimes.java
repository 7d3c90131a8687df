/*
 * Immutable triple: the constructor sets each field once and nothing changes it. usedTime has no
 * getter, so outside this package only the total and idle times can be read.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * CPU times in milliseconds as SystemInfo.getCpuTimes reads them from /proc/stat.
 */
public final class CpuTimes
{
    final long totalTime;
    final long usedTime;
    final long idleTime;

    public CpuTimes(long totalTime1, long usedTime1, long idleTime1)
    {
        totalTime = totalTime1;
        usedTime = usedTime1;
        idleTime = idleTime1;
    }

    public long getTotalTime()
    {
        return totalTime;
    }

    public long getIdleTime()
    {
        return idleTime;
    }
}
