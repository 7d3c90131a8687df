/*
 * Background thread that fills in labels and icons for the processes in a ProcessList, working on
 * a snapshot from copyProcesses. A first pass resolves application labels for names not yet in
 * processMap and, if any label was found, may re-sort the list and posts message 201. A second
 * pass loads missing icons and posts 202 if any loaded. Both loops check stopRequested before each
 * process, which is how ChartHandler retires an old poller when it starts a new one; the field is
 * volatile so a flag set from the handler's thread is seen here.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Activity.getDrawable(int), used in the icon fallback, is an API 21 method; this annotation
 * silences lint's NewApi check for the class.
 */
@SuppressLint("NewApi")
final class ProcessResourceUpdater extends Thread {
	
	private Activity activity;
    private Handler handler;
    private ProcessList processList;
    volatile boolean stopRequested;
    
    ProcessResourceUpdater (Activity activity, ProcessList processList2, Handler handler) {
        super("ProcessResourceUpdater");
        this.activity = activity;
        this.processList = processList2;
        this.handler = handler;
    }

    
    
    
    @Override
    public final void run() {
        boolean refreshNeeded = false;
        boolean newProcesses = false;
        PackageManager pm = this.activity.getPackageManager();
        ArrayList processes = this.processList.copyProcesses();
        int i=0;
        
        int n = processes.size();
        for (i = 0; i < n; i++) {
            if (this.stopRequested) return;
        	
            ProcessInfo processInfo = (ProcessInfo) processes.get(i);
            String processName = processInfo.runningInfo.processName;
            
            // Names already in processMap were handled by an earlier pass, including ones whose
            // lookup failed, so each name is looked up once until the list is cleared.
            if (this.processList.processMap.containsKey(processName)) {
                continue;
            }
            
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(processName, 0);
                
                if (applicationInfo != null) {
                    CharSequence name = pm.getApplicationLabel(applicationInfo);
                    
                    if (name != null) {
                        processInfo.label = name.toString();
                        newProcesses = true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Secondary processes are named package:suffix, so the package before the colon is
                // looked up and its label is kept with the suffix, e.g. com.example.app:remote
                // becomes that app's label followed by :remote.
                int index = processName.indexOf(':');
              
                if (index != -1) {
                	
                    String parentProcessName = processName.substring(0, index);
                    
                    try {
                        ApplicationInfo parentApplicationInfo = pm.getApplicationInfo(parentProcessName, 0);
                        
                        if (parentApplicationInfo != null) {
                            CharSequence parentName = pm.getApplicationLabel(parentApplicationInfo);
                          
                            if (parentName != null) {
                                processInfo.label = parentName.toString() + processName.substring(index);
                                newProcesses = true;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e1) {
                    }
                }
            }
            // Recorded whether or not a label was found, so names with no package are not retried.
            this.processList.processMap.put(processName, processInfo);
        }
        
        if (newProcesses) {
            // With the CPU sort order selected (default 3), the list is re-sorted by the saved
            // direction (default -1, descending) and arg1 1 tells the handler the order changed;
            // otherwise arg1 is 0.
            if (PrefsHelper.getIntPreference(this.activity, RealTimeProcessChartActivity.tag, "sort_order_type", 3) == 3) {
                this.processList.sort(3, PrefsHelper.getIntPreference(this.activity, RealTimeProcessChartActivity.tag, "sort_direction", -1));
                this.handler.sendMessage(this.handler.obtainMessage(201, 1, 0));
            } else {
                this.handler.sendMessage(this.handler.obtainMessage(201, 0, 0));
            }
        }
        
        n = processes.size();
        i=0;
        
        for (i = 0; i < n; i++) {
            if (this.stopRequested) return;
            
            ProcessInfo processInfo = (ProcessInfo) processes.get(i);
            String processName = processInfo.runningInfo.processName;
            
            if (processInfo.icon == null) {
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(processName, 0);
                    
                    if (applicationInfo != null) {
                        try {
                            processInfo.icon = pm.getApplicationIcon(applicationInfo);
                            refreshNeeded = true;
                        } catch (OutOfMemoryError e) {
                            try {
                                // If decoding the real icon runs out of memory, the bundled
                                // android drawable is used instead; if that also fails the icon
                                // stays null for a later run.
                                processInfo.icon = this.activity.getDrawable(R.drawable.android);
                            } catch (Exception e2) {
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e3) {
                }
            }
        }
        
        if (refreshNeeded) {
            // Sent once after the whole pass rather than per icon, so the UI redraws a single
            // time.
            this.handler.sendEmptyMessage(202);
        }
    }
	
    
}
