/*
 * Holds a names array alongside a values array, both public fields.
 */
package com.torroren.ProcessProfilerP.data;

public final class Samples
{
    public String[] names;
    public double[] values;
}
