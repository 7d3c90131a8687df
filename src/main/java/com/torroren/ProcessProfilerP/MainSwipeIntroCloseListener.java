/*
 * Answers a dialog button on the main screen with an empty onClick, so a press only closes the
 * dialog; the activity kept in the field is not read here.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing, so the dialog just closes.
 */
final class MainSwipeIntroCloseListener implements android.content.DialogInterface.OnClickListener
{
    BigBrotherActivity activity;

    MainSwipeIntroCloseListener(BigBrotherActivity activity)
    {
        super();
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
