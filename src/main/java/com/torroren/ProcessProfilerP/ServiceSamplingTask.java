package com.torroren.ProcessProfilerP;

import java.util.TimerTask;

/**
 * Timer task that asks the service to restart its services on each run.
 */
final class ServiceSamplingTask extends TimerTask {

    final CPULoggerService service;

    ServiceSamplingTask(CPULoggerService CPULoggerService) {
        service = CPULoggerService;
    }

    @Override
    public final void run() {
        service.restartServices();
    }
}
