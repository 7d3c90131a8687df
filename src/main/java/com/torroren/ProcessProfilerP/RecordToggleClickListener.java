/*
 * Uses the quick-start button's label as the recording state. The record label starts recording
 * and the stop label stops it. In each branch, the progress bar is reset and given a status text
 * before the call, and the label is flipped after it. If the label matches neither string
 * resource, the tap does nothing.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;

final class RecordToggleClickListener implements View.OnClickListener {

    final BigBrotherActivity activity;

    RecordToggleClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(View v) {
        if(activity.quickStartButton.getText().equals(this.activity.getString(R.string.recordactivity))) {
            this.activity.progressBar.setProgress(0);
            this.activity.progressBar.setText(this.activity.getString(R.string.txtStatusStartingCapturePleaseWait));
            this.activity.startRecording();
            this.activity.quickStartButton.setText(this.activity.getString(R.string.recordactivity_stop));
        } else if(activity.quickStartButton.getText().equals(this.activity.getString(R.string.recordactivity_stop))) {
            this.activity.progressBar.setProgress(0);
            this.activity.progressBar.setText(this.activity.getString(R.string.txtStatusCapturedStopped));
            this.activity.stopRecording();
            this.activity.quickStartButton.setText(this.activity.getString(R.string.recordactivity));
        }
    }
}
