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
        // Compares instead of subtracting, so long values never overflow the int result. Direction
        // 1 puts smaller memory first.
        if (processitem.memory == processitem1.memory)
            return 0;
        byte byte0;
        if (processitem.memory < processitem1.memory)
            byte0 = -1;
        else
            byte0 = 1;
        return byte0 * direction;
    }

    final ProcessDataSet owner;
    final int direction;
}
