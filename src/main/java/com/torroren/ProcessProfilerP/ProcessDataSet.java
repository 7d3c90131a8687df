/*
 * Holds sampled processes in a map and an ordered list, and guards both with the object's own
 * lock. ProcessListHandler also locks this object while copying the list into its adapter.
 */
package com.torroren.ProcessProfilerP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

final class ProcessDataSet {

    ProcessDataSet() {
        super();
        processMap = new HashMap();
        processList = new ArrayList();
    }

    final synchronized void clear() {
        processMap.clear();
        processList.clear();
    }

    /**
     * Order type 0 sorts by name, 1 by importance, 2 by memory and 3 by CPU delta; any other value
     * leaves the list unchanged.
     */
    final synchronized void sort(int orderType, int orderDirection) {
        switch (orderType) {
        default:
            break;

        case 0:
            Collections.sort(processList, new NameComparator(this, orderDirection));
            break;

        case 1:
            Collections.sort(processList, new ImportanceComparator(this, orderDirection));
            break;

        case 2:
            Collections.sort(processList, new MemoryComparator(this, orderDirection));
            break;

        case 3:
            Collections.sort(processList, new CpuComparator(this, orderDirection));
            break;
        }
    }

    /**
     * Returns a new list, so callers can walk it without holding the lock while the original is
     * cleared or resorted.
     */
    final synchronized ArrayList snapshot() {
        ArrayList result = new ArrayList();
        result.addAll(processList);
        return result;
    }

    HashMap processMap;
    ArrayList processList;
}
