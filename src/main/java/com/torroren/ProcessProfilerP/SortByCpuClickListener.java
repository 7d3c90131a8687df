/*
 * Click handler that reloads ListFilesActivity's data sets with mode 2 and swaps the two sort
 * labels, so the CPU label reads as active and the date label offers the other order. It also
 * saves 2 under list_files_activity_sort.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class SortByCpuClickListener implements View.OnClickListener {

    final ListFilesActivity activity;

    SortByCpuClickListener(ListFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.loadSets(2);
        activity.sortByCpuView.setText(activity.getString(R.string.dsLayoutSortedByCPU));
        activity.sortByDateView.setText(activity.getString(R.string.dsLayoutClickToSortByDate));
        new DeviceUtils();
        DeviceUtils.putIntPreference("list_files_activity_sort", 2, activity.getBaseContext());
    }
}
