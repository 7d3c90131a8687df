/*
 * Six public fields with explicit zero or false starting values. totalTime, idleTime and reset are
 * plain fields with no behavior attached to them.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * Plain mutable holder. Callers read and write the public fields directly. SystemMonitor fills the
 * storage fields: free internal storage in percent, free external storage in percent, and whether
 * external storage could be read.
 */
public final class StorageLevels {
    public long totalTime = 0;

    public long idleTime = 0;

    public boolean reset = false;

    public long storagePercent = 0;

    public long extStoragePercent = 0;

    public boolean extAvailable = false;

}
