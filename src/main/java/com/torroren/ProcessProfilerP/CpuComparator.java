/*
 * Orders process items by the CPU time used since the previous sample. Direction 1 sorts ascending
 * and -1 sorts descending; ProcessDataSet.sort picks this comparator for order type 3.
 */
package com.torroren.ProcessProfilerP;

import java.util.Comparator;

final class CpuComparator implements Comparator {

    CpuComparator(ProcessDataSet processdataset, int i) {
        super();
        owner = processdataset;
        direction = i;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        ProcessItem processitem = (ProcessItem)obj;
        ProcessItem processitem1 = (ProcessItem)obj1;
        long firstDelta;
        long secondDelta;
        // A lastCpuTime of 0 means there is no earlier sample, so the delta counts as 0. For
        // example, cpuTime 500 with lastCpuTime 0 gives 0, not 500.
        if (processitem.lastCpuTime == 0L)
            firstDelta = 0L;
        else
            firstDelta = processitem.cpuTime - processitem.lastCpuTime;
        if (processitem1.lastCpuTime == 0L)
            secondDelta = 0L;
        else
            secondDelta = processitem1.cpuTime - processitem1.lastCpuTime;
        if (firstDelta == secondDelta)
            return 0;
        byte sign;
        if (firstDelta < secondDelta)
            sign = -1;
        else
            sign = 1;
        // Comparing signs instead of subtracting keeps a long difference from overflowing the int
        // result.
        return sign * direction;
    }

    final ProcessDataSet owner;
    final int direction;
}
