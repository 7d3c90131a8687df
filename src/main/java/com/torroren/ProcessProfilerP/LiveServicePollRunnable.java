/*
 * Sampling loop for LiveService: each run collects one sample and then posts itself again on the
 * service handler after intervalMs.
 */
package com.torroren.ProcessProfilerP;

final class LiveServicePollRunnable implements Runnable {

    final LiveService service;

    LiveServicePollRunnable(LiveService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            LiveService.collectSample(service);
        } catch (Exception e) {
            // A failed sample is only printed, so the repost below still runs and the loop keeps
            // going.
            e.printStackTrace();
        }
        service.handler.postDelayed(LiveServicePollRunnable.this,
                service.intervalMs);
    }
}
