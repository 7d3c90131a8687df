/*
 * Stops a running capture through the activity's stopRecording. If isCapturing reports no capture,
 * it instead shows a message that capture is not running and changes nothing.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;

final class ToggleCaptureClickListener implements View.OnClickListener {

    final BigBrotherActivity activity;

    ToggleCaptureClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(View v) {
        if (!BigBrotherActivity.isCapturing()) {
            this.activity.showMessage(this.activity.getString(R.string.txtStatusCapturedIsNotRunning));
        } else {
            // stopRecording itself offers to view the recording.
            this.activity.stopRecording();
        }
    }
}
