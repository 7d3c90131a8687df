/*
 * Orders process items by their memory field, ascending for direction 1 and reversed for -1.
 */
package com.torroren.ProcessProfilerP;

import java.util.Comparator;

final class MemoryComparator implements Comparator {

    MemoryComparator(ProcessDataSet processdataset, int i) {
        super();
        owner = processdataset;
        direction = i;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        ProcessItem processitem = (ProcessItem)obj;
        ProcessItem processitem1 = (ProcessItem)obj1;
        // Branching instead of subtracting avoids overflowing the int result when the long memory
        // values differ widely.
        if (processitem.memory == processitem1.memory)
            return 0;
        byte sign;
        if (processitem.memory < processitem1.memory)
            sign = -1;
        else
            sign = 1;
        return sign * direction;
    }

    final ProcessDataSet owner;
    final int direction;
}
