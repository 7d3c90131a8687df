/*
 * Write-only holder: three setters store values without checks. The fields are package-private and
 * have no getters, so only classes in this package can read them.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * One CPU reading: load in percent, frequency in MHz and temperature in whole degrees, all zero
 * until set.
 */
public final class CpuReading
{
    int load;
    int frequency;
    int temperature;

    public CpuReading()
    {
        temperature = 0;
        load = 0;
        frequency = 0;
    }

    public void setLoad(int load1)
    {
        load = load1;
    }

    public void setFrequency(int frequency1)
    {
        frequency = frequency1;
    }

    public void setTemperature(int temperature1)
    {
        temperature = temperature1;
    }
}
