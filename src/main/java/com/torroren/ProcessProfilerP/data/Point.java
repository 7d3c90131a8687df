/*
 * Mutable pair of float coordinates, both set by the constructor.
 */
package com.torroren.ProcessProfilerP.data;

public final class Point
{

    public float x;
    public float y;

    public Point(float x1, float y1)
    {
        x = 0.0F;
        y = 0.0F;
        x = x1;
        y = y1;
    }
}
