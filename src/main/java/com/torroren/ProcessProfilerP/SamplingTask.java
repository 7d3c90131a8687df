package com.torroren.ProcessProfilerP;

import java.util.TimerTask;

/**
 * Passes each timer tick to the sampler's auto-stop check, which runs on the Timer's thread, not
 * the UI thread.
 */
final class SamplingTask extends TimerTask {
    final ProcessSampler2 owner;

    SamplingTask(ProcessSampler2 owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        ProcessSampler2.checkAutoStop(this.owner);
    }
}
