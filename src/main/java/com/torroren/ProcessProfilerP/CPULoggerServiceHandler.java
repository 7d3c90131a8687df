/*
 * Routes messages sent to the logging service to actions: registering client Messengers, manual
 * and automatic capture starts, notification refresh, shutdown, and starting or stopping the
 * scheduler and process monitor threads. Most cases hand the work to CPULoggerService methods. The
 * start and stop cases check static started and monitoring flags and stored preferences, so
 * repeated requests are ignored. Messages are handled one at a time on the thread of the Looper
 * this handler was bound to.
 */
package com.torroren.ProcessProfilerP;

import android.os.Handler;
import android.os.Message;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * Dispatches service messages by their what code. Unknown codes go to the base Handler.
 */
final class CPULoggerServiceHandler extends Handler {
    /**
     * The service whose context, notification manager and methods every case uses.
     */
    final CPULoggerService service;

    /**
     * Every case ends the call after acting. The cases that use break instead of return have
     * nothing after the switch, so the effect is the same.
     */
    public final void handleMessage(Message message) {
        // A stored value of 0 is read below as "no previous run".
        long last_run_time = 0L;
        switch (message.what)
        {
            default:
                // Codes not listed here are passed to the base Handler.
                super.handleMessage(message);
                return;

            case 1:
                // Registers a client Messenger. Code 2 removes one by the same replyTo reference.
                CPULoggerService.clients.add(message.replyTo);
                return;

            case 2:
                CPULoggerService.clients.remove(message.replyTo);
                return;

            // The message code itself is passed through as runCapture's argument. Case 20 does the
            // same with 20.
            case 4:
                service.runCapture(4);
                return;

            // Auto start: always runs when no last run time is stored. Otherwise it runs only once
            // autoStartDelay plus captureIntervalMin minutes have passed.
            case 20:
            	new DeviceUtils();
                last_run_time = DeviceUtils.getLongPreference("last_run_time", service.context);
                // Elapsed whole minutes, truncated. For example, 185000 ms gives 185 s, which
                // gives 3 minutes.
                int minutes = (int)((System.currentTimeMillis() - last_run_time) / 1000L) / 60;
                DeviceUtils.logMessage((new StringBuilder("LRT:")).append(last_run_time).append(":M:").append(minutes).append(":ICH:DUR:").append(String.valueOf(BigBrotherActivity.captureIntervalMin)).toString());
                if (last_run_time == 0L)
                {
                    DeviceUtils.logMessage((new StringBuilder("ST:M")).append(minutes).append(":ICH:LRT0:DUR:").append(String.valueOf(BigBrotherActivity.captureIntervalMin)).toString());
                    service.runCapture(20);
                    return;
                }
                // With a delay of 5 and an interval of 10, a capture starts only at 15 or more
                // minutes.
                if (minutes >= BigBrotherActivity.autoStartDelay + BigBrotherActivity.captureIntervalMin)
                {
                    DeviceUtils.logMessage((new StringBuilder("ST:M")).append(minutes).append(":ICH:DUR:").append(String.valueOf(BigBrotherActivity.captureIntervalMin)).toString());
                    service.runCapture(20);
                    return;
                } else
                {
                    DeviceUtils.logMessage((new StringBuilder("Unable to auto start capture until delay limit is met: mins")).append(minutes).append(" limit:").append(BigBrotherActivity.autoStartDelay).toString());
                    return;
                }

            case 14:
                // Refreshes the notification with the service's current message text.
                service.updateNotification(service.message, 7);
                return;

            case 32:
                // Clears every notification through the manager before the service's own cancel
                // and shutdown steps run.
                service.notificationManager.cancelAll();
                service.cancelNotifications();
                service.shutdown(); // Exit: the background alarms end with the service
                return;

            case 34:
                // Does not start a second scheduler while one is marked started. It also needs the
                // scheduler_enabled preference to be true.
                if (!SchedulerThread.started)
                {
                	new DeviceUtils();
                    if (DeviceUtils.getBooleanPreference("scheduler_enabled", service.context, false))
                    {
                        try
                        {
                            // Kept in a static field so a later code 35 message stops this same
                            // instance.
                            CPULoggerService.scheduler = new SchedulerThread(service.context, service);
                            CPULoggerService.scheduler.startScheduler();
                            return;
                        }
                        catch (Exception exception)
                        {
                            DeviceUtils.logException("Unable to start CPULogger Scheduler", exception);
                            exception.printStackTrace();
                            return;
                        }
                    }
                    // Reached when the scheduler_enabled preference is off, so no scheduler is
                    // created.
                    break;
                }
                return;

            case 35:
                // Stops only when the scheduler is marked started, so a repeated stop message does
                // nothing.
                if (SchedulerThread.started)
                {
                    // Uses the instance stored by case 34. While started is set, that field has
                    // been assigned.
                    CPULoggerService.scheduler.stopScheduler();
                    return;
                }
                break;

            // The service receives the same code, with no delay.
            case 33: service.handleCommand(33, 0L); return; // settings reloaded: restart the alarms

            case 56:
                // Skipped entirely in the limited version. It also does nothing if monitoring is
                // already running.
                if (!BigBrotherActivity.isLimitedVersion)
                    if (!ProcessMonitorThread.monitoring)
                    {
                        DeviceUtils.logMessage("KIASTR3");
                        new DeviceUtils();
                        boolean autoKill = DeviceUtils.getBooleanPreference("chkAutoKillMediaProcess", service.context, false);
                        if (autoKill)
                        {
                            try
                            {
                                // Kept in a static field so a later code 55 message stops this
                                // same monitor.
                                CPULoggerService.autoKiller = new ProcessMonitorThread(service.context, service);
                                CPULoggerService.autoKiller.startMonitor();
                                return;
                            }
                            catch (Exception exception1)
                            {
                                DeviceUtils.logException("Unable to start autoKillMS", exception1);
                                exception1.printStackTrace();
                                return;
                            }
                        }
                    } else
                    {
                        return;
                    }
                // Reached in the limited version, or when the chkAutoKillMediaProcess preference
                // is off.
                break;

            case 55:
                // Stops only when monitoring is active, so a stop message is harmless when nothing
                // runs.
                if (ProcessMonitorThread.monitoring)
                {
                    DeviceUtils.logMessage("KIASTO3");
                    CPULoggerService.autoKiller.stopMonitor();
                    return;
                }
                break;

            case 7:
                service.handleCommand(7, 0L);
                // Code 7 goes to the service with no delay, the same as code 21 below.
                break;

            case 21:
                service.handleCommand(21, 0L);
                return;
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * constructed on a thread that has one.
     */
    CPULoggerServiceHandler(CPULoggerService service)
    {
        super();
        this.service = service;
    }
}
