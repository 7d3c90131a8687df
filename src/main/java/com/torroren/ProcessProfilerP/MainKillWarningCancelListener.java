/*
 * onClick ignores both its arguments, so attaching it to any button only lets the dialog's normal
 * dismissal happen.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing, so the dialog just closes.
 */
final class MainKillWarningCancelListener implements android.content.DialogInterface.OnClickListener
{
    BigBrotherActivity activity;
    MainKillWarningCancelListener(BigBrotherActivity activity)
    {
        super();
        // The activity reference is stored once and not read by onClick.
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
