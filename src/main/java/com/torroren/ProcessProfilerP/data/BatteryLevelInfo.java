package com.torroren.ProcessProfilerP.data;

/**
 * Plain mutable holder. Callers read and write the public fields directly.
 */
public final class BatteryLevelInfo {
    public long totalTime = 0;

    public long idleTime = 0;

    public boolean reset = false;

}
