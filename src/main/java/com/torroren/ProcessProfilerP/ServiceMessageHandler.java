/*
 * Receives the service's status messages on the activity's thread and updates the recording
 * screen. Code 7 marks a finished capture. Code 8 is a progress tick. Code 13 only reloads the
 * process list. Codes 1, 3 to 6, 9 to 11, 20 and 21 return without effect, and any other code goes
 * to the base Handler.
 */
package com.torroren.ProcessProfilerP;

import android.os.Handler;
import android.os.Message;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ServiceMessageHandler extends Handler {

    final BigBrotherActivity activity;

    ServiceMessageHandler(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                // Saving the run time before getLastRunTime is read means the screen shows the
                // time just stored. The button returns to its record label and the bar to 0.
                DeviceUtils.saveLastRunTime(this.activity.getApplicationContext());
                this.activity.refreshProcesses();
                this.activity.quickStartButton.setText(this.activity.getString(R.string.recordactivity));
                this.activity.progressBar.setProgress(0);
                this.activity.updateLastAnalysis(DeviceUtils.getLastRunTime(this.activity.getApplicationContext()));
                return;
            case 8:
                // Code 8 is a progress tick; the value is the seconds remaining (the sampler sends
                // them) or the "please wait" text.
                String remaining = msg.getData().getString("elapsedtime");
                // Processes are reloaded from the database on every tick, whichever text is shown.
                this.activity.loadProcessesFromDb();
                // The countdown is shown only when snapshotMode equals snapshotOffValue. In
                // snapshot mode, the bar just reads "taking snapshot".
                if (BigBrotherActivity.snapshotMode == BigBrotherActivity.snapshotOffValue) {
                    if (!remaining.equals(this.activity.getString(R.string.PleaseWait))) {
                        try {
                            // The interval times 60 minus the seconds remaining is the time
                            // elapsed, the bar's progress: e.g. 5 min with 120 s left gives 180.
                            int elapsedSeconds = BigBrotherActivity.captureIntervalMin * 60 - Integer.valueOf(remaining);
                            this.activity.progressBar.setText(this.activity.getString(R.string.AnalyzingProcessesTimeRemaining) + " " + DeviceUtils.formatSeconds(Integer.valueOf(remaining)));
                            this.activity.progressBar.setProgress(elapsedSeconds);
                        } catch (Exception ex) {
                        }
                    } else {
                        this.activity.progressBar.setText(remaining);
                    }
                } else {
                    this.activity.progressBar.setText(this.activity.getString(R.string.takingSnapshot));
                }
                // A capture begun elsewhere still flips the button to its stop label on the first
                // tick.
                if (this.activity.quickStartButton.getText().equals(this.activity.getString(R.string.recordactivity))) {
                    this.activity.quickStartButton.setText(this.activity.getString(R.string.recordactivity_stop));
                }
                return;
            case 9:
                return;
            case 10:
                String message = msg.getData().getString("message");
                return;
            case 11:
                return;
            case 13:
                this.activity.refreshProcesses();
                return;
            case 20:
                return;
            case 21:
                return;
            default:
                // The base Handler receives codes not listed, such as 2 or 12.
                super.handleMessage(msg);
        }
    }
}
