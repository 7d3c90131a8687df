/*
 * Opens LiveActivity for a result with request code 5. The other live and realtime openers use the
 * same code 5, so a result cannot be told apart by code alone.
 */
package com.torroren.ProcessProfilerP;

import android.content.Intent;
import android.view.View;

final class OpenLiveClickListener implements View.OnClickListener {

    final BigBrotherActivity activity;

    OpenLiveClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, LiveActivity.class);
        this.activity.startActivityForResult(intent, 5);
    }
}
