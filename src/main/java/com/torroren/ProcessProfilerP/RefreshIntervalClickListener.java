/*
 * Stores the picked refresh interval index in the settings intent under "refresh_interval", closes
 * the dialog and updates the summary. The index is kept as chosen, not converted to seconds.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;

final class RefreshIntervalClickListener implements android.content.DialogInterface.OnClickListener {

    RefreshIntervalClickListener(TaskProcessMgrActivity.ProcessSettings settings, Intent intent) {
        super();
        this.settings = settings;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        intent.putExtra("refresh_interval", which);
        dialog.dismiss();
        settings.updateRefreshSummary();
    }

    final TaskProcessMgrActivity.ProcessSettings settings;
    final Intent intent;
}
