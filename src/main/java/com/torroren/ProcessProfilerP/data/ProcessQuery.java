/*
 * One object type serves every server call, and each call sends only some fields: updateRating,
 * for one, sends neither processName nor note. Unset strings stay null and unset numbers 0.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * A request to the lookup server: the process it is about and, depending on the call, a rating,
 * a comment (note) or its CPU (percent) and memory (KB) statistics. Callers fill the public fields
 * directly.
 */
public final class ProcessQuery
{
    public String packageName;
    public String processName;
    public String appLabel;
    public String note;
    public int rating;
    public int score;
    public int avgCpu;
    public int maxCpu;
    public int avgMem;
    public int maxMem;
}
