/*
 * Dialog button handler that behaves like the refresh listener: a click only calls openFileList on
 * the stored activity.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class RetryClickListener implements android.content.DialogInterface.OnClickListener
{
    BigBrotherActivity activity;
    RetryClickListener(BigBrotherActivity activity)
    {
        super();
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which)
    {
        activity.openFileList();
    }

}
