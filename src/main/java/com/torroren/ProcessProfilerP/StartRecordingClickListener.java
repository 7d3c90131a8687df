/*
 * Refuses with a message while a capture is running. Otherwise it runs checkRecordings and then
 * opens the file list. A failure in checkRecordings is only printed, so openFileList still runs
 * after it.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;

final class StartRecordingClickListener implements View.OnClickListener {

    final BigBrotherActivity activity;

    StartRecordingClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(View v) {
        if (BigBrotherActivity.isCapturing()) {
            this.activity.showMessage(this.activity.getString(R.string.txtStatusRecordingalreadyinprogressLong));
        } else {
            try {
                this.activity.checkRecordings();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.activity.openFileList();
        }
    }
}
