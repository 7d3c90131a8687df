/*
 * Stores the picked sort order index unchanged under "sort_order_type" in the settings intent,
 * closes the dialog and refreshes the sort order summary.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;

final class SortOrderClickListener implements android.content.DialogInterface.OnClickListener {

    SortOrderClickListener(TaskProcessMgrActivity.ProcessSettings settings, Intent intent) {
        super();
        this.settings = settings;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        intent.putExtra("sort_order_type", which);
        dialog.dismiss();
        settings.updateSortOrderSummary();
    }

    final TaskProcessMgrActivity.ProcessSettings settings;
    final Intent intent;
}
