/*
 * Orders ProcessInfo entries by CPU time used since the previous sample, multiplied by direction
 * so 1 sorts ascending and -1 descending; ProcessList.sort uses it for column 3.
 */
package com.torroren.ProcessProfilerP;

import java.util.Comparator;

final class ProcessComparator implements Comparator {
		
	 final int direction;
	final ProcessList processList;

	ProcessComparator(ProcessList proclist,int direction) {
		this.processList = proclist;
		this.direction =  direction;
		
	}

	@Override
    public final int compare(Object obj1, Object obj2) {
        long t1;
        int result;

        ProcessInfo p1 = (ProcessInfo) obj1;
        ProcessInfo p2 = (ProcessInfo) obj2;
        // A process with no previous sample counts as zero usage, e.g. cpuTime 500 with
        // prevCpuTime 0 compares equal to an idle process.
        if (p1.prevCpuTime == 0) t1 = 0;
        else t1 = p1.cpuTime - p1.prevCpuTime;

        long t2;
        if (p2.prevCpuTime == 0) t2 = 0;
        else t2 = p2.cpuTime - p2.prevCpuTime;

        if (t1 == t2) result = 0;
        else if (t1 < t2) result = -1;
        else result = 1;
        
        result *= this.direction;        
        
        return result;
    }

}
