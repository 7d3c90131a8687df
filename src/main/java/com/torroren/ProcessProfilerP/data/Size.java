package com.torroren.ProcessProfilerP.data;

/**
 * Width and height pair that starts at 0 by 0.
 */
public final class Size
{

    public int height;
    public int width;

    public Size()
    {
        width = 0;
        height = 0;
    }
}
