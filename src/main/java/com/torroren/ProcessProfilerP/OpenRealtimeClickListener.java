package com.torroren.ProcessProfilerP;

import android.content.Intent;
import android.view.View;

/**
 * Opens the realtime screen with request code 5.
 */
final class OpenRealtimeClickListener implements View.OnClickListener {

    final BigBrotherActivity activity;

    OpenRealtimeClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, RealtimeActivity.class);
        this.activity.startActivityForResult(intent, 5);
    }
}
