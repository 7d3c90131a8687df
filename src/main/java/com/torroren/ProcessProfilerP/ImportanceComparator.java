/*
 * Orders process items by the importance in their process info. Subtracting the first from the
 * second makes direction 1 put higher importance values first.
 */
package com.torroren.ProcessProfilerP;

import java.util.Comparator;

final class ImportanceComparator implements Comparator {

    ImportanceComparator(ProcessDataSet processdataset, int i) {
        super();
        owner = processdataset;
        direction = i;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        ProcessItem processitem = (ProcessItem)obj;
        ProcessItem processitem1 = (ProcessItem)obj1;
        return (processitem1.info.importance - processitem.info.importance) * direction;
    }

    final ProcessDataSet owner;
    final int direction;
}
