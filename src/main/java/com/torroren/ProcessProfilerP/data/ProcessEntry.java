/*
 * Fields start as empty strings and zeros, the same values ServerClient.queryServer falls back to
 * when a reply leaves out a key.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * One description of a process as the lookup server returns it. Callers read the public fields
 * directly.
 */
public final class ProcessEntry
{
    public int id;
    public String processName = "";
    public String packageName = "";
    public String appLabel = "";
    public String description = "";
    public int rating;
    public int score;
}
