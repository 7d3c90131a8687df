package com.torroren.ProcessProfilerP.data;

/**
 * One process row of a sample pass, as the samplers build it from a top line. The capture sampler
 * hands it to ProfilerDatabase.insertSamples, the realtime sampler to
 * DeviceUtils.writeCpuSamples. Callers read and write the public fields directly.
 */
public final class SampleRow
{
    /** Name of the recording (set) the row belongs to. */
    public String setName;
    /** Time of the sample pass, in ProfilerDatabase.dateFormat. */
    public String sampleTime;
    public String processName;
    public String packageName;
    public String appLabel;
    /** Linux user of the process; null is stored as "Unknown". */
    public String userName;
    public String deviceInfo;
    public int pid;
    public int cpuPercent;
    public int memoryKb;
    /** Received plus sent KB since the previous sample. */
    public long trafficKb;
}
