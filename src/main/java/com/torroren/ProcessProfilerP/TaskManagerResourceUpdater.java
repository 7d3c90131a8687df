/*
 * Runs as a background thread that works through a snapshot of the shared ProcessDataSet in two
 * passes. The first pass gives each process name not yet seen a label from the package manager,
 * falling back to the package part of a "package:suffix" name, and records the name in the store's
 * processMap. The second pass fills in missing icons. Reads and writes of processMap happen under
 * the store's lock, because the activity rebuilds the store from its own thread. After each pass
 * that changed something it posts 201 or 202 to the handler, and the cancelled flag lets the owner
 * stop it between items.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Resolves labels and icons off the UI thread and reports progress to the handler with codes 201
 * and 202.
 */
@SuppressLint("NewApi")
final class TaskManagerResourceUpdater extends Thread {
    /**
     * Checked once per item in both passes, so a cancel stops the thread before the next item, not
     * in the middle of a lookup.
     */
    volatile boolean cancelled;
    /**
     * The activity supplies the package manager, the sort preferences read after the first pass
     * and the fallback drawable.
     */
    private Activity activity;
    private ProcessDataSet store;
    private Handler handler;

    /**
     * Only prepares the thread; the caller must start it. The store and handler stay owned by the
     * activity and are shared with it.
     */
    TaskManagerResourceUpdater(Activity activity, ProcessDataSet store, Handler handler)
    {
        super("ProcessResourceUpdater");
        this.activity = activity;
        this.store = store;
        this.handler = handler;
    }

    @SuppressWarnings("rawtypes")
    public final void run()
    {
        PackageManager pm = this.activity.getPackageManager();
        // Walks a copy of the store's list, so the refresh may rebuild the list while this runs.
        ArrayList itList = this.store.snapshot();
        int totalCount = itList.size();
        int i = 0;
        // Used as a flag, not a count: it becomes 1 once any label or icon is found, and only then
        // is the pass's message sent.
        int updatedCount = 0;
        // first pass: resolve application labels
        while (i < totalCount)
        {
            if (this.cancelled)
                return;
            ProcessItem processesItem = (ProcessItem)itList.get(i);
            String processName = processesItem.info.processName;
            // Names already in processMap are skipped, so each process name is resolved at most once
            // over the store's life.
            boolean known;
            synchronized (this.store) {
                known = this.store.processMap.containsKey(processName);
            }
            if (!known)
            {
                try {
                    // A lookup by the full process name succeeds only when the process is named
                    // exactly after its package.
                    ApplicationInfo appInfo = pm.getApplicationInfo(processName, 0);
                    if (appInfo != null)
                    {
                        CharSequence label = pm.getApplicationLabel(appInfo);
                        if (label != null) {
                            // The label is set on the snapshot's item, and that same item is put
                            // into processMap, so later refreshes that reuse it keep the label.
                            processesItem.label = label.toString();
                            updatedCount = 1;
                        }
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    // sub-process names look like "package:suffix"
                    int colonIndex = processName.indexOf(':');
                    // For "com.app:remote" the label becomes the package label plus ":remote".
                    if (colonIndex != -1)
                    {
                        String packageName = processName.substring(0, colonIndex);
                        try {
                            ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);
                            if (packageInfo != null)
                            {
                                CharSequence packageLabel = pm.getApplicationLabel(packageInfo);
                                if (packageLabel != null)
                                {
                                    processesItem.label = (packageLabel.toString() + processName.substring(colonIndex));
                                    updatedCount = 1;
                                }
                            }
                        }
                        catch (PackageManager.NameNotFoundException e2)
                        {
                        }
                    }
                }
                // Recorded even when both lookups fail, so unknown names are not looked up again
                // on later runs.
                synchronized (this.store) {
                    this.store.processMap.put(processName, processesItem);
                }
            }

            i++;
        }
        // arg1 of message 201 is 1 when the list was re-sorted by name and 0 when only labels
        // changed.
        if (updatedCount!=0)
        {
            // These are the keys applySort writes, so any re-sort here follows the order the user
            // last chose from a header or the settings.
            int sortType = PrefsHelper.getIntPreference(this.activity, TaskProcessMgrActivity.prefsName, "sort_order_type", 0);
            int sortDirection = 1;
            if (sortType == 0)
            {
                // Re-sorts only under name ordering (sort type 0), since only that order depends
                // on the labels just resolved.
                int sortByName = 0;
                sortDirection = PrefsHelper.getIntPreference(this.activity, TaskProcessMgrActivity.prefsName, "sort_direction", sortDirection);
                this.store.sort(sortByName, sortDirection);
                int sorted = 1;
                this.handler.sendMessage(this.handler.obtainMessage(201, sorted, 0));
            } else {
                int sorted = 0;
                this.handler.sendMessage(this.handler.obtainMessage(201, sorted, 0));
            }
        }

        // second pass: load application icons
        updatedCount = 0;
        // The snapshot is not changed between passes, so this equals totalCount.
        int iconCount = itList.size();
        for (int j = 0; j < iconCount; j++)
        {
            if (this.cancelled)
                return;
            ProcessItem processesItem = (ProcessItem)itList.get(j);
            String processName = processesItem.info.processName;
            // Icons already set are kept, so a second run only fills the gaps.
            if (processesItem.icon == null)
            {
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(processName, 0);
                    if (applicationInfo != null)
                        try {
                            // Loading an icon can allocate a large bitmap. An OutOfMemoryError is
                            // caught and the bundled android drawable is used instead, and that
                            // fallback does not set updatedCount.
                            processesItem.icon = pm.getApplicationIcon(applicationInfo);
                            updatedCount = 1;
                        }
                        catch (OutOfMemoryError e) {
                            try {
                                // Activity.getDrawable(int) needs API level 21; the NewApi
                                // suppression on the class covers this call.
                                processesItem.icon = this.activity.getDrawable(R.drawable.android);
                            } catch (Exception e1) {
                            }
                        }
                }
                catch (PackageManager.NameNotFoundException e) {
                }
            }
        }

        // 202 is sent only when at least one real application icon was loaded in this run.
        if (updatedCount!=0)
            this.handler.sendEmptyMessage(202);
    }
}
