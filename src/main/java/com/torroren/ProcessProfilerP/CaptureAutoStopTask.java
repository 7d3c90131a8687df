/*
 * Lets a java.util.Timer call CaptureSampler.checkAutoStop. CaptureSampler.run schedules one of
 * these every 2000 ms for the sampler that owns it.
 */
package com.torroren.ProcessProfilerP;

import java.util.TimerTask;

/**
 * Passes each timer tick to the sampler's auto-stop check, which runs on the Timer's thread, not
 * the UI thread.
 */
final class CaptureAutoStopTask extends TimerTask {
    final CaptureSampler owner;

    CaptureAutoStopTask(CaptureSampler owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        CaptureSampler.checkAutoStop(this.owner);
    }
}
