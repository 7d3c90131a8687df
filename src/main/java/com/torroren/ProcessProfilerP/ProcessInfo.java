/*
 * Holds one running process's display data and its cumulative CPU time at the current and previous
 * sample, from which ProcessComparator derives recent usage.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

final class ProcessInfo {

    boolean checked;
	String label;
    Drawable icon;
    String memoryText;
    ActivityManager.RunningAppProcessInfo runningInfo;    
    long cpuTime;
    long prevCpuTime;
    long residentPages;
    public long memoryMb;    
    
	
    /**
     * Equality is by the pid in runningInfo, so runningInfo must be set on both entries before
     * comparing.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ProcessInfo && this.runningInfo.pid == ((ProcessInfo) obj).runningInfo.pid;
    }
	
}
