/*
 * Adapter for the process manager list that fills each recycled row from a ProcessItem. For every
 * row it reads the column preferences from the activity's named file, builds the label with marks
 * for hidden or ignored items, colours it by importance, and fills the memory, network and CPU
 * cells. The network cell reads per-process rates from the activity's trafficSnapshots map. The
 * CPU cell divides the item's time since its last sample by the activity's totalCpuTime, so both
 * values come from the activity's current state.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.NetworkSample;

/**
 * Draws one row per ProcessItem. The show_mem, show_cpu and show_net preferences are reread for
 * every row drawn.
 */
final class TaskManagerListAdapter extends ArrayAdapter {
    /**
     * Used for layout inflation, preferences, the ignore list, traffic snapshots, the network
     * header and the CPU total.
     */
    final TaskProcessMgrActivity activity;

    TaskManagerListAdapter(TaskProcessMgrActivity activity, Context context) {
        super(context, R.layout.proc_task_mgr_item);
        this.activity = activity;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        TaskProcessMgrActivity activity = this.activity;
        // Recycled views keep their earlier text and colours; the branches below overwrite most of
        // them.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.proc_task_mgr_item, viewgroup, false);
        // A position past the current count returns the view unfilled instead of reading past the
        // end.
        if (i >= getCount())
            return view;
        // getItem is cast to ProcessItem, so only ProcessItem objects may be added to this
        // adapter.
        ProcessItem item = (ProcessItem)getItem(i);
        ImageView imageview = (ImageView)view.findViewById(R.id.img_proc_icon);
        TextView textview = (TextView)view.findViewById(R.id.txt_proc_name);
        TextView textview1 = (TextView)view.findViewById(R.id.txt_mem);
        TextView textview2 = (TextView)view.findViewById(R.id.txt_cpu);
        TextView textview3 = (TextView)view.findViewById(R.id.txt_net);
        // When the file has no value, show_mem and show_cpu default to shown and show_net to
        // hidden.
        boolean showMem = PrefsHelper.getPrefBoolean(activity, TaskProcessMgrActivity.prefsName, "show_mem");
        boolean showCpu = PrefsHelper.getPrefBoolean(activity, TaskProcessMgrActivity.prefsName, "show_cpu");
        // These reads happen per row, so a settings change shows on the next redraw without
        // rebuilding the adapter.
        boolean showNet = PrefsHelper.getPrefBoolean(activity, TaskProcessMgrActivity.prefsName, "show_net", false);
        String label;
        if (item.label == null)
            label = item.info.processName;
        else
            label = item.label;
        // Hidden items get a trailing space and ignored ones get " ~". An item that is both shows
        // only the space.
        if (item.hidden)
            label = (new StringBuilder(String.valueOf(label))).append(" ").toString();
        else
            if (activity.ignoreList.contains(item.info.processName))
                label = (new StringBuilder(String.valueOf(label))).append(" ~").toString();
        textview.setText(label);
        // Color follows RunningAppProcessInfo importance. 100 and 400 are black, 130 and 200 dark
        // gray, 300 gray, and any other value blue.
        switch (item.info.importance) {
        default:
            textview.setTextColor(Color.BLUE);
            break;

        case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
            textview.setTextColor(Color.BLACK);
            break;

        case RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
            textview.setTextColor(Color.DKGRAY);
            break;

        case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
            textview.setTextColor(Color.DKGRAY);
            break;

        case RunningAppProcessInfo.IMPORTANCE_SERVICE:
            textview.setTextColor(Color.GRAY);
            break;

        case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
            textview.setTextColor(Color.BLACK);
            break;
        }
        // Items without an icon get the generic android drawable.
        if (item.icon == null)
            try {
                imageview.setImageResource(R.drawable.android);
            } catch (Exception exception) {
                imageview.setImageResource(R.drawable.android);
            }
        else
            imageview.setImageDrawable(item.icon);
        // The memory text is precomputed on the item; this only shows it.
        if (showMem) {
            textview1.setVisibility(TextView.VISIBLE);
            textview1.setText(item.memText);
        } else {
            // INVISIBLE rather than GONE keeps the cell's space in the row layout.
            textview1.setVisibility(TextView.INVISIBLE);
        }
        // The header is shared by all rows, so its state reflects the last row drawn; every row
        // agrees because the flag comes from the same preference.
        if (showNet) {
            // The shared network header's visibility is set again from every row drawn.
            activity.networkHeader.setVisibility(TextView.VISIBLE);
            NetworkSample tempSample = new NetworkSample();
            try {
                // Looked up by process name; processes without an entry take the blank branch.
                NetworkSample snapshot = (NetworkSample) activity.trafficSnapshots.get(item.info.processName);
                if (snapshot != null) {
                    tempSample.setRxRate(snapshot.getRxRate());
                    tempSample.setTxRate(snapshot.getTxRate());
                    // Example: rx 3000 plus tx 2000 gives 5000, shown as "4KB/s" by integer
                    // division. Totals of 1024 or less show in B/s, and of 1 MB or more in MB/s.
                    long rxRate = snapshot.getRxRate();
                    long txRate = snapshot.getTxRate();
                    long totalRate = rxRate + txRate;
                    // Zero traffic is shown in gray and any traffic in red, so idle processes
                    // fade.
                    if (totalRate == 0L)
                        textview3.setTextColor(Color.GRAY);
                    else
                        textview3.setTextColor(Color.RED);
                    // Boundaries: 1024 shows 1024B/s, 1025 shows 1KB/s, and 3145728 shows 3MB/s.
                    if (totalRate > 1024L && totalRate < 0x100000L)
                        textview3.setText((new StringBuilder()).append(String.valueOf(totalRate / 1024L)).append("KB/s").toString());
                    else
                        if (totalRate >= 0x100000L)
                            textview3.setText((new StringBuilder()).append(String.valueOf(totalRate / 0x100000L)).append("MB/s").toString());
                    else
                        textview3.setText((new StringBuilder()).append(String.valueOf(totalRate)).append("B/s").toString());
                } else {
                    // A process with no snapshot shows a blank gray cell.
                    textview3.setText("");
                    textview3.setTextColor(Color.GRAY);
                }
            } catch (Exception exception1) {
                // On failure the cell keeps whatever text the reused view already held.
                DeviceUtils.logException("Error in traffic snapshot2", exception1);
            }
        } else {
            // With the network column off, the cell is emptied and the shared header hidden, the
            // counterpart of the visible case above.
            textview3.setText("");
            activity.networkHeader.setVisibility(TextView.INVISIBLE);
        }
        if (showCpu) {
            textview2.setVisibility(TextView.VISIBLE);
            long cpuDelta;
            // lastCpuTime 0 means no previous sample, so a process's first sample shows 0%.
            if (item.lastCpuTime == 0L)
                cpuDelta = 0L;
            else
                cpuDelta = item.cpuTime - item.lastCpuTime;
            // Integer division: a delta of 30 against a totalCpuTime of 120 gives 25, and 7
            // against 120 gives 5.
            long cpuPercent;
            // A zero total avoids division by zero and shows 0%.
            if (activity.totalCpuTime == 0L)
                cpuPercent = 0L;
            else
                cpuPercent = (cpuDelta * 100L) / activity.totalCpuTime;
            // Clamping keeps the shown value within 0 to 100 whatever the two counters report.
            if (cpuPercent < 0L)
                cpuPercent = 0L;
            if (cpuPercent > 100L)
                cpuPercent = 100L;
            // This app's own process, under either package name, shows half its share, e.g. 25
            // becomes 12.
            if (item.info.processName.toLowerCase().equals("com.torroren.processprofilerp") || item.info.processName.toLowerCase().equals("com.torroren.processprofiler"))
                cpuPercent /= 2L;
            String s = (new StringBuilder(String.valueOf(String.valueOf(cpuPercent)))).append("%").toString();
            textview2.setText(s);
            // Any nonzero share is shown in red.
            if (cpuPercent > 0L)
                textview2.setTextColor(Color.RED);
            else
                textview2.setTextColor(Color.GRAY);
        } else {
            // The cell is only hidden, so the earlier percentage text stays in the recycled view.
            textview2.setVisibility(TextView.INVISIBLE);
        }
        return view;
    }
}
