package com.torroren.ProcessProfilerP.data;

/**
 * Holds a total, a used amount and a level, all zero until set.
 */
public final class Stats
{
    int total;
    int used;
    int level;

    public Stats()
    {
        level = 0;
        total = 0;
        used = 0;
    }

    public void setTotal(int total1)
    {
        total = total1;
    }

    public void setUsed(int used1)
    {
        used = used1;
    }

    public void setLevel(int level1)
    {
        level = level1;
    }
}
