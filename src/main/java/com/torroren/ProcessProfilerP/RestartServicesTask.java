/*
 * Lets a java.util.Timer call restartServices on a CPULoggerService from the timer's thread.
 */
package com.torroren.ProcessProfilerP;

import java.util.TimerTask;

/**
 * Timer task that asks the service to restart its services on each run.
 */
final class RestartServicesTask extends TimerTask {

    final CPULoggerService service;

    RestartServicesTask(CPULoggerService loggerService) {
        service = loggerService;
    }

    @Override
    public final void run() {
        // An exception thrown here ends the Timer thread and cancels its later runs.
        service.restartServices();
    }
}
