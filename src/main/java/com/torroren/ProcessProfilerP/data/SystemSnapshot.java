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
    public final ProcessStat2 totals;
    public final Map<Integer, ProcessStat2> processStats = new HashMap<Integer, ProcessStat2>();

    public SystemSnapshot(Map<Integer, String> uidToPackage)
    {
        totals = new ProcessStat2(-1, null, TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());
        for (Map.Entry<Integer, String> entry : uidToPackage.entrySet()) {
            int uid = entry.getKey();
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
                continue;
            }
            processStats.put(uid, new ProcessStat2(uid, entry.getValue(), rx, tx));
        }
    }
}
