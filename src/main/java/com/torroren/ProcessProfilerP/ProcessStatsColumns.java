/*
 * Key strings for per-process statistics: process and package names, average and maximum CPU and
 * memory, and sample count.
 */
package com.torroren.ProcessProfilerP;

public final class ProcessStatsColumns {
	public static String processNameKey = "process_name";
	public static String packageNameKey = "package_name";
	public static String avgCpuKey = "avg_cpu";
	public static String maxCpuKey = "max_cpu";
	public static String samplesKey = "samples";
	public static String maxMemKey = "max_mem";
	public static String avgMemKey = "avg_mem";
	
}
