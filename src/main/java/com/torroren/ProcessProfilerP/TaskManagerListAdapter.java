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
    final TaskProcessMgrActivity activity;

    TaskManagerListAdapter(TaskProcessMgrActivity activity, Context context) {
        super(context, R.layout.proc_task_mgr_item);
        this.activity = activity;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        TaskProcessMgrActivity activity = this.activity;
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.proc_task_mgr_item, viewgroup, false);
        // A position past the current count returns the view unfilled instead of reading past the
        // end.
        if (i >= getCount())
            return view;
        ProcessItem item = (ProcessItem)getItem(i);
        ImageView imageview = (ImageView)view.findViewById(R.id.img_proc_icon);
        TextView textview = (TextView)view.findViewById(R.id.txt_proc_name);
        TextView textview1 = (TextView)view.findViewById(R.id.txt_mem);
        TextView textview2 = (TextView)view.findViewById(R.id.txt_cpu);
        TextView textview3 = (TextView)view.findViewById(R.id.txt_net);
        boolean flag = PrefsHelper.getPrefBoolean(activity, TaskProcessMgrActivity.prefsName, "show_mem");
        boolean flag1 = PrefsHelper.getPrefBoolean(activity, TaskProcessMgrActivity.prefsName, "show_cpu");
        boolean flag2 = PrefsHelper.getPrefBoolean(activity, TaskProcessMgrActivity.prefsName, "show_net", false);
        String s4;
        if (item.label == null)
            s4 = item.info.processName;
        else
            s4 = item.label;
        // Hidden items get a trailing space and ignored ones get " ~". An item that is both shows
        // only the space.
        if (item.hidden)
            s4 = (new StringBuilder(String.valueOf(s4))).append(" ").toString();
        else
            if (activity.ignoreList.contains(item.info.processName))
                s4 = (new StringBuilder(String.valueOf(s4))).append(" ~").toString();
        textview.setText(s4);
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
        if (item.icon == null)
            try {
                imageview.setImageResource(R.drawable.android);
            } catch (Exception exception) {
                imageview.setImageResource(R.drawable.android);
            }
        else
            imageview.setImageDrawable(item.icon);
        if (flag) {
            textview1.setVisibility(TextView.VISIBLE);
            textview1.setText(item.memText);
        } else {
            // INVISIBLE rather than GONE keeps the cell's space in the row layout.
            textview1.setVisibility(TextView.INVISIBLE);
        }
        if (flag2) {
            // The shared network header's visibility is set again from every row drawn.
            activity.networkHeader.setVisibility(TextView.VISIBLE);
            NetworkSample tempSample = new NetworkSample();
            try {
                NetworkSample snapshot = (NetworkSample) activity.trafficSnapshots.get(item.info.processName);
                if (snapshot != null) {
                    tempSample.setRxRate(snapshot.getRxRate());
                    tempSample.setTxRate(snapshot.getTxRate());
                    // Example: rx 3000 plus tx 2000 gives 5000, shown as "4KB/s" by integer
                    // division. Totals of 1024 or less show in B/s, and of 1 MB or more in MB/s.
                    long l3 = snapshot.getRxRate();
                    long l4 = snapshot.getTxRate();
                    long l5 = l3 + l4;
                    if (l5 == 0L)
                        textview3.setTextColor(Color.GRAY);
                    else
                        textview3.setTextColor(Color.RED);
                    if (l5 > 1024L && l5 < 0x100000L)
                        textview3.setText((new StringBuilder()).append(String.valueOf(l5 / 1024L)).append("KB/s").toString());
                    else
                        if (l5 >= 0x100000L)
                            textview3.setText((new StringBuilder()).append(String.valueOf(l5 / 0x100000L)).append("MB/s").toString());
                    else
                        textview3.setText((new StringBuilder()).append(String.valueOf(l5)).append("B/s").toString());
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
            textview3.setText("");
            activity.networkHeader.setVisibility(TextView.INVISIBLE);
        }
        if (flag1) {
            textview2.setVisibility(TextView.VISIBLE);
            long l1;
            // lastCpuTime 0 means no previous sample, so a process's first sample shows 0%.
            if (item.lastCpuTime == 0L)
                l1 = 0L;
            else
                l1 = item.cpuTime - item.lastCpuTime;
            long l0;
            if (activity.totalCpuTime == 0L)
                l0 = 0L;
            else
                l0 = (l1 * 100L) / activity.totalCpuTime;
            if (l0 < 0L)
                l0 = 0L;
            if (l0 > 100L)
                l0 = 100L;
            // This app's own process, under either package name, shows half its share, e.g. 25
            // becomes 12.
            if (item.info.processName.toLowerCase().equals("com.torroren.processprofilerp") || item.info.processName.toLowerCase().equals("com.torroren.processprofiler"))
                l0 /= 2L;
            String s = (new StringBuilder(String.valueOf(String.valueOf(l0)))).append("%").toString();
            textview2.setText(s);
            // Any nonzero share is shown in red.
            if (l0 > 0L)
                textview2.setTextColor(Color.RED);
            else
                textview2.setTextColor(Color.GRAY);
        } else {
            textview2.setVisibility(TextView.INVISIBLE);
        }
        return view;
    }
}
