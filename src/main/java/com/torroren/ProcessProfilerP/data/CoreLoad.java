/*
 * Mutable pair read and written through public fields. The constructor's zeros equal Java's
 * defaults, so an entry that was never filled reads as the all-cores slot at 0 percent.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * One entry of SystemInfo.getCpuCoreUsages: a CPU load in percent and the position it belongs to
 * (0 for all cores together, i for the i-th core). Starts at 0 and 0.
 */
public final class CoreLoad
{

    public int core;
    public int load;

    public CoreLoad()
    {
        load = 0;
        core = 0;
    }
}
