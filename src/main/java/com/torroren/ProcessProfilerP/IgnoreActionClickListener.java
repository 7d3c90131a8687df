/*
 * Handles a pick in the ignore-action choice dialog. It stores the chosen index in the settings
 * intent under "ignore_action", closes the dialog and refreshes the summary shown on the settings
 * screen.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;

final class IgnoreActionClickListener implements android.content.DialogInterface.OnClickListener {

    IgnoreActionClickListener(TaskProcessMgrActivity.ProcessSettings settings, Intent intent) {
        super();
        this.settings = settings;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        intent.putExtra("ignore_action", which);
        dialog.dismiss();
        settings.updateIgnoreActionSummary();
    }

    final TaskProcessMgrActivity.ProcessSettings settings;
    final Intent intent;
}
