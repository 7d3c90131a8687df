package com.torroren.ProcessProfilerP;

import android.view.View;

/**
 * Click listener for the realtime screen that takes no action.
 */
final class RealtimeViewClickListener implements View.OnClickListener {

    /**
     * Kept so the listener holds the realtime screen it was created for, though onClick never
     * reads it.
     */
    final RealtimeActivity activity;

    RealtimeViewClickListener(RealtimeActivity realtimeactivity) {
        activity = realtimeactivity;
    }

    @Override
    public final void onClick(View view) {
    }
}
