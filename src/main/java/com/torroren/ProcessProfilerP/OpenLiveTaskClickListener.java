/*
 * Opens LiveTaskActivity for a result with request code 5. That code is shared with the live and
 * realtime openers, so onActivityResult cannot separate them by code alone.
 */
package com.torroren.ProcessProfilerP;

import android.content.Intent;
import android.view.View;

final class OpenLiveTaskClickListener implements View.OnClickListener {

    final BigBrotherActivity activity;

    OpenLiveTaskClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, LiveTaskActivity.class);
        this.activity.startActivityForResult(intent, 5);
    }
}
