/*
 * Handles the dialog's buy button by running an OnActionConf built for the same activity with the
 * same dialog and button. It then finishes the activity so it closes afterwards.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Buy button of the unlicensed dialog: opens the app's store page (its web page when no store
 * app can show it), then finishes the activity.
 */
final class BuyClickListener implements DialogInterface.OnClickListener {

    final LicenseCheckActivity activity;

    BuyClickListener(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new OnActionConf(activity).onClick(dialog, which);
        activity.finish();
    }
}
