/*
 * One row of the process list. Items are equal when their process ids match, so a later sample of
 * the same process equals the earlier one.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

final class ProcessItem {

    ProcessItem() {
        super();
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ProcessItem) && info.pid == ((ProcessItem)obj).info.pid;
    }

    ActivityManager.RunningAppProcessInfo info;
    String label;
    String memText;
    Drawable icon;
    long memory;
    long cpuTime;
    long lastCpuTime;
    boolean hidden;
}
