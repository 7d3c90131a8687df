/*
 * Dialog button listener that finishes the license check activity, then tries stopServices; any
 * exception from it is swallowed, so the click returns quietly.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class LicenseDismissListener implements android.content.DialogInterface.OnClickListener {
    final LicenseCheckActivity activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
        try
        {
            activity.stopServices();
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    LicenseDismissListener(LicenseCheckActivity activity)
    {
        this.activity = activity;
    }
}
