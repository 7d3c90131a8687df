/*
 * Runnable that ends one CPULoggerService capture and then restarts the service's work. It
 * releases the service's wake lock if held, logging which case applied, resets the notification
 * and message to "Monitoring", asks the shared capture to flush and stop, and waits a bounded time
 * for CaptureSampler.finished. Each stage catches its own exceptions, so a failure in one still
 * lets the later stages run.
 */
package com.torroren.ProcessProfilerP;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class MonitorShutdownTask implements Runnable {
    final CPULoggerService service;

    public final void run()
    {
        try
        {
            if (service.wakeLock != null)
            {
                if (service.wakeLock.isHeld())
                {
                    // The log tag carries the current capture interval from BigBrotherActivity.
                    DeviceUtils.logMessage((new StringBuilder("RL:")).append(String.valueOf(BigBrotherActivity.captureIntervalMin)).toString());
                    try
                    {
                        // Any Throwable from release is ignored, so the shutdown continues.
                        service.wakeLock.release();
                    }
                    catch (Throwable throwable) { }
                } else
                {
                    DeviceUtils.logMessage("RLNOTAVAIL");
                }
            } else
            {
                DeviceUtils.logMessage("RLNULLERR2");
            }
        }
        catch (Exception exception)
        {
            DeviceUtils.logException("RLERR1", exception);
            exception.printStackTrace();
        }
        // Notification and message are reset before stopping the capture, so the UI shows the idle
        // state even if stopping fails.
        service.updateNotification("Monitoring", 7);
        service.message = "Monitoring";
        try
        {
            if (!CaptureSampler.finished)
            {
                CPULoggerService.capture.flushAndStop();
                // Polls at most 21 times with a 200 ms sleep each, about 4.2 s; it exits early
                // once finished becomes true and otherwise moves on anyway.
                int i = 0;
                do
                {
                    if (CaptureSampler.finished)
                        break;
                    i++;
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException interruptedexception)
                    {
                        // An interrupt is only printed; the loop keeps waiting.
                        interruptedexception.printStackTrace();
                    }
                } while (i <= 20);
            }
        }
        catch (Exception exception1)
        {
            DeviceUtils.logException("Unable to stop TasksInfo Monitor", exception1);
            exception1.printStackTrace();
        }
        // Cleared whether or not the capture reported finished before the wait ran out.
        CPULoggerService.ready = false;
        try
        {
            // A restart failure is logged under "SMTG" and the run simply ends.
            service.restartServices();
            return;
        }
        catch (Exception exception2)
        {
            DeviceUtils.logException("SMTG", exception2);
        }
    }

    MonitorShutdownTask(CPULoggerService service)
    {
        this.service = service;
    }
}
