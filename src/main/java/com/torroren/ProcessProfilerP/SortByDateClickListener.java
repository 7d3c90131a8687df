/*
 * Click handler that reloads ListFilesActivity's data sets with mode 1 and swaps the two sort
 * labels, so the date label reads as active and the CPU label offers the other order. It also
 * saves 1 under list_files_activity_sort.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class SortByDateClickListener implements View.OnClickListener {

    final ListFilesActivity activity;

    SortByDateClickListener(ListFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.loadSets(1);

        activity.sortByDateView.setText(activity.getString(R.string.dsLayoutSortedByDate));
        activity.sortByCpuView.setText(activity.getString(R.string.dsLayoutClickToSortByCPU));

        new DeviceUtils();
        DeviceUtils.putIntPreference("list_files_activity_sort", 1, activity.getBaseContext());
    }
}
