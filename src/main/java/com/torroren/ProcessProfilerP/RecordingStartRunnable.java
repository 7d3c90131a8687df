/*
 * Starts a capture inside the service. It first takes a partial wake lock, then creates a new
 * CaptureSampler and starts it in the given mode. The service's ready flag is set only after
 * startCapture returns. A failure in either step is logged, and the runnable carries on or stops
 * as the two separate try blocks allow.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.os.PowerManager;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class RecordingStartRunnable implements Runnable {

    final CPULoggerService service;

    final int mode;

    RecordingStartRunnable(CPULoggerService loggerService, int captureMode) {
        service = loggerService;
        mode = captureMode;
    }

    @Override
    public final void run() {
        DeviceUtils.logMessage("AL:DUR:" + String.valueOf(BigBrotherActivity.captureIntervalMin) + ":" + String.valueOf(this.mode));
        try {
            this.service.powerManager = (PowerManager) this.service.getSystemService(Context.POWER_SERVICE);
            this.service.wakeLock = this.service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUMonitor");
            // captureIntervalMin is turned into milliseconds for the timed acquire. For example, 5
            // minutes gives 5 * 1000 * 60 = 300000 ms.
            this.service.wakeLock.acquire(BigBrotherActivity.captureIntervalMin * 1000 * 60);
            try {
                // Anything thrown by the untimed acquire is discarded, so "ALOK" is still logged.
                this.service.wakeLock.acquire();
            } catch (Throwable throwable) {
            }
            DeviceUtils.logMessage("ALOK");
        } catch (Exception ex) {
            DeviceUtils.logException("Power Lock", ex);
        }
        DeviceUtils.logMessage("**ST:FRM:SVC");
        try {
            // Clearing capture first means a constructor failure leaves the field null rather than
            // pointing at an older sampler.
            this.service.capture = null;
            this.service.capture = new CaptureSampler(this.service.context, this.service);
            this.service.capture.startCapture(this.mode);
            this.service.ready = true;
            // Only modes 20 and 21 store the current time under "last_run_time". A failure to
            // store it is logged without stopping the capture.
            if (this.mode == 20 || this.mode == 21) {
                try {
                    DeviceUtils dUtils = new DeviceUtils();
                    dUtils.putLongPreference("last_run_time", System.currentTimeMillis(), this.service.context);
                } catch (Exception ex) {
                    DeviceUtils.logException("Failed to log last run time", ex);
                }
            }
            // Reached only when the capture started, so the notification never claims a failed one.
            this.service.updateNotification("Recording", mode);
            this.service.message = "Recording";
        } catch (Exception ex) {
            DeviceUtils.logException("Unable to start Capture", ex);
            ex.printStackTrace();
        }
    }
}
