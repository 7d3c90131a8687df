/*
 * Renders each StorageInfo in the storage list as a row with the file system name, free, used and
 * size labels and a usage bar whose colour shows how full it is. Rows are inflated once and reused
 * through a StorageRowHolder kept in the view tag, so child views are looked up only for new rows.
 * Each call rewrites every label, but colours change only when size is positive.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.ArrayList;

/**
 * Storage Analysis adapter
 */
public final class StorageListAdapter extends ArrayAdapter {
	
    private int rowPadding = 40;
    private int innerPadding = 20;
    private int smallPadding = 10;
    private int[] barDrawables = { 0, R.drawable.custom_shape2};
    /**
     * Same list that is given to ArrayAdapter; getView reads rows from it by position.
     */
    private ArrayList items;
    private Context context;

    public StorageListAdapter(Context context1, ArrayList arraylist) {
        super(context1, R.layout.storage_analysis_list, arraylist);
        items = arraylist;
        context = context1;
        
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        View view1 = view;
        StorageRowHolder storagerowholder;
        if (view1 == null) {
            LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view1 = layoutinflater.inflate(R.layout.storage_analysis_list, null);
            storagerowholder = new StorageRowHolder();
            storagerowholder.usageBar = (TextProgressBar)view1.findViewById(R.id.storageUsage);
            storagerowholder.fileSystemView = (TextView)view1.findViewById(R.id.fileSystem);
            storagerowholder.freeView = (TextView)view1.findViewById(R.id.free);
            storagerowholder.sizeView = (TextView)view1.findViewById(R.id.size);
            storagerowholder.usedView = (TextView)view1.findViewById(R.id.used);
            // The holder is kept in the tag so a reused row finds its child views without
            // searching again.
            view1.setTag(storagerowholder);
        } else {
            storagerowholder = (StorageRowHolder)view1.getTag();
        }
        StorageInfo storageinfo = (StorageInfo)items.get(i);
        if (storageinfo != null) {
        	
            double free = storageinfo.freeSpace;
            double size = storageinfo.size;
            double used = storageinfo.usedSpace;
            String unit = storageinfo.unit;
            String fileSystem = storageinfo.fileSystem;
            storagerowholder.fileSystemView.setText(fileSystem);
            storagerowholder.freeView.setText((new StringBuilder()).append(" Free:").append(DeviceUtils.formatOneDecimal(free)).append(unit).toString());
            storagerowholder.usedView.setText((new StringBuilder()).append(" Used:").append(DeviceUtils.formatOneDecimal(used)).append(unit).toString());
            storagerowholder.sizeView.setText((new StringBuilder()).append(" Size:").append(DeviceUtils.formatOneDecimal(size)).append(unit).toString());
            int capacity = 0;
            // With zero or negative size the division and colouring are skipped, so the bar reads
            // 0 and the text keeps whatever colours the reused view had.
            if (size > 0.0D) {
                // Example: 45 used of 50 gives 90, which is red; 71 to 89 is yellow and exactly 70
                // is still green.
                capacity = (int)((float)(used / size) * 100F);
                // The ratio is narrowed to float and the percentage truncated, so 8.99 used of 10
                // gives 89, which is still yellow.
                if (capacity > 70 && capacity < 90) {
                    storagerowholder.usageBar.setProgressDrawable(view1.getResources().getDrawable(R.drawable.yellowprogress));
                    // Each branch sets all three text colours, so a reused row never keeps the
                    // previous file system's colour.
                    storagerowholder.usedView.setTextColor(Color.YELLOW);
                    storagerowholder.sizeView.setTextColor(Color.YELLOW);
                    storagerowholder.freeView.setTextColor(Color.YELLOW);
                } else if (capacity >= 90) {
                    storagerowholder.usageBar.setProgressDrawable(view1.getResources().getDrawable(R.drawable.redprogress));
                    storagerowholder.usedView.setTextColor(Color.RED);
                    storagerowholder.sizeView.setTextColor(Color.RED);
                    storagerowholder.freeView.setTextColor(Color.RED);
                } else {
                    storagerowholder.usageBar.setProgressDrawable(view1.getResources().getDrawable(R.drawable.greenprogress));
                    storagerowholder.usedView.setTextColor(Color.BLACK);
                    storagerowholder.sizeView.setTextColor(Color.BLACK);
                    storagerowholder.freeView.setTextColor(Color.BLACK);
                }
            }
            // Max is set to 100 before progress so that capacity reads as a percentage.
            storagerowholder.usageBar.setMax(100);
            storagerowholder.usageBar.setText((new StringBuilder()).append("Used:").append(DeviceUtils.formatOneDecimal((double) capacity)).append("%").toString());
            storagerowholder.usageBar.setProgress(capacity);
        }
        
        return view1;
    }

}
