/*
 * Broadcast receiver that holds a reference to the activity; onReceive is empty, so any broadcast
 * delivered to it has no effect.
 */
package com.torroren.ProcessProfilerP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IdleReceiver extends BroadcastReceiver
{
    BigBrotherActivity activity;

    IdleReceiver(BigBrotherActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
    }
}
