/*
 * Stores the picked default tap action index in the settings intent under "default_tap_action",
 * closes the dialog and refreshes the tap summary on the settings screen.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;

final class TapActionClickListener implements android.content.DialogInterface.OnClickListener {
    final TaskProcessMgrActivity.ProcessSettings settings;
    final Intent intent;

    TapActionClickListener(TaskProcessMgrActivity.ProcessSettings settings, Intent intent) {
        this.settings = settings;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.intent.putExtra("default_tap_action", whichButton);
        dialog.dismiss();
        this.settings.updateTapSummary();
    }
}
