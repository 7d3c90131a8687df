/*
 * Same shape as the cancel handler: keeps an activity reference and does nothing when a dialog
 * button is clicked.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class NoopClickListener implements android.content.DialogInterface.OnClickListener
{

    BigBrotherActivity activity;

    NoopClickListener(BigBrotherActivity activity)
    {
        super();
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
