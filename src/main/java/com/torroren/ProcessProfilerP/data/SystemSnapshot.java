/*
 * Takes every reading in the constructor, so each instance is a fixed snapshot. Because the
 * counters are cumulative, subtracting one snapshot's values from a later one gives the traffic in
 * between.
 */
package com.torroren.ProcessProfilerP.data;

import android.net.TrafficStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Network byte counters read from TrafficStats at construction: the device totals and one entry
 * per uid of the given uid-to-package map. Uids whose counters the system does not report are
 * left out.
 */
public final class SystemSnapshot
{
    public final TrafficCounters totals;
    public final Map<Integer, TrafficCounters> processStats = new HashMap<Integer, TrafficCounters>();

    public SystemSnapshot(Map<Integer, String> uidToPackage)
    {
        // The totals entry uses uid -1 and no package name, so it is never confused with a real
        // app entry.
        totals = new TrafficCounters(-1, null, TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());
        for (Map.Entry<Integer, String> entry : uidToPackage.entrySet()) {
            int uid = entry.getKey();
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            // A uid is dropped if either counter is unsupported, so processStats may hold fewer
            // entries than uidToPackage and callers must handle a missing uid.
            if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
                continue;
            }
            processStats.put(uid, new TrafficCounters(uid, entry.getValue(), rx, tx));
        }
    }
}
