/*
 * Shows details for a tapped storage row. It fetches the StorageInfo at the clicked position from
 * the activity's list view and builds a text block of file system, size, free and used space, each
 * formatted to one decimal with the row's unit. It then passes that text to the activity's
 * showMessage.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;
import android.widget.AdapterView;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * Handles main item click on the storage list to display item details
 */
final class StorageItemClickListener implements AdapterView.OnItemClickListener {

    final StorageAnalysisActivity activity;

    StorageItemClickListener(StorageAnalysisActivity storageanalysisactivity) {
        activity = storageanalysisactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        StorageInfo listItem = (StorageInfo)activity.listView.getItemAtPosition(i);
        // A null item is ignored, so no message appears.
        if (listItem != null) {
            String msg = "File System: " + listItem.fileSystem + "\n\n";
            msg = msg + "Size: " + DeviceUtils.formatOneDecimal(listItem.size) + " " + listItem.unit + "\n\n";
            msg = msg + "Free Space: " + DeviceUtils.formatOneDecimal(listItem.freeSpace) + " " + listItem.unit + "\n\n";
            msg = msg + "Used Space: " + DeviceUtils.formatOneDecimal(listItem.usedSpace) + " " + listItem.unit + "\n\n";
            activity.showMessage(msg);
        }
    }
}
