/*
 * Orders sample rows by CPU percent, highest first; run() in ProcessSampler uses it to sort each
 * batch before it is stored.
 */
package com.torroren.ProcessProfilerP;

import java.util.Comparator;

	/**
	 * Most CPU intensive processes first
	 */
	
	public final class CpuSortComparator implements Comparator{
		final ProcessSampler sampler;
		public CpuSortComparator(ProcessSampler sampler){
			
			this.sampler=sampler;
		}
		@Override
		public final int compare(Object obj, Object obj1)
		{
			com.torroren.ProcessProfilerP.data.SampleRow pr1=(com.torroren.ProcessProfilerP.data.SampleRow) obj;
			com.torroren.ProcessProfilerP.data.SampleRow pr2=(com.torroren.ProcessProfilerP.data.SampleRow) obj1;
			// Comparing the second row to the first reverses the natural order, so rows at 40 and
			// 10 percent sort as 40, 10.
			return Integer.valueOf(pr2.cpuPercent).compareTo(
					Integer.valueOf(pr1.cpuPercent)
						);
			
		}
	}
