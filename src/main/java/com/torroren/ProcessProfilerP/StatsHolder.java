package com.torroren.ProcessProfilerP;

/**
 * Five plain integer slots with no behavior of their own.
 */
public final class StatsHolder
{
    public StatsHolder()
    {
        super();
    }
    
    public int value1;
    public int value2;
    public int value3;
    public int value4;
    public int value5;
}
