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
        long l1;
        long l3;
        // Uses CPU time since the previous sample. An item with lastCpuTime 0 counts as 0,
        // matching the adapter's display. Direction 1 puts the least first.
        if (processitem.lastCpuTime == 0L)
            l1 = 0L;
        else
            l1 = processitem.cpuTime - processitem.lastCpuTime;
        if (processitem1.lastCpuTime == 0L)
            l3 = 0L;
        else
            l3 = processitem1.cpuTime - processitem1.lastCpuTime;
        if (l1 == l3)
            return 0;
        byte byte0;
        if (l1 < l3)
            byte0 = -1;
        else
            byte0 = 1;
        return byte0 * direction;
    }

    final ProcessDataSet owner;
    final int direction;
}
