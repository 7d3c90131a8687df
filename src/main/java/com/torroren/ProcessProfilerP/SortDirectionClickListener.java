/*
 * Turns the picked sort direction into the multiplier the comparators apply, stores it under
 * "sort_direction", closes the dialog and updates the summary.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;

final class SortDirectionClickListener implements android.content.DialogInterface.OnClickListener {

    SortDirectionClickListener(TaskProcessMgrActivity.ProcessSettings settings, Intent intent) {
        super();
        this.settings = settings;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i;
        // Choice 0 maps to 1, which keeps the comparator's order; any other choice maps to -1,
        // which reverses it.
        if (which == 0)
            i = 1;
        else
            i = -1;
        intent.putExtra("sort_direction", i);
        dialog.dismiss();
        settings.updateSortDirectionSummary();
    }

    final TaskProcessMgrActivity.ProcessSettings settings;
    final Intent intent;
}
