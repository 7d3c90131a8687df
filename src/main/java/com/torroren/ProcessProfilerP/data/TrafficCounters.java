/*
 * Four public mutable fields set by the constructor. Nothing converts or checks them, so the byte
 * counts are exactly as TrafficStats returned them.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * Cumulative network byte counters of one uid (or, as SystemSnapshot.totals, of the whole device)
 * at the time of a SystemSnapshot.
 */
public final class TrafficCounters
{
    public int uid;
    public String packageName;
    public long rxBytes;
    public long txBytes;

    public TrafficCounters(int uid1, String packageName1, long rxBytes1, long txBytes1)
    {
        uid = uid1;
        packageName = packageName1;
        rxBytes = rxBytes1;
        txBytes = txBytes1;
    }
}
