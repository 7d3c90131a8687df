/*
 * Splits a stat line at its parenthesised command name, takes the pid from before it and CPU
 * times, priority and memory sizes from fixed positions after it, and joins the command-line
 * arguments with spaces. All parsing happens in the constructor, so an instance either holds a
 * full set of figures or was never created. toProcessInfo only passes these figures on to a new
 * ProcessInfo.
 */
package com.torroren.ProcessProfilerP.data;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Parses the text of /proc/<pid>/stat and the NUL-separated /proc/<pid>/cmdline into the figures of
 * a ProcessInfo. CPU times are in clock ticks, sizes in bytes.
 */
final class ProcessStat
{
    /**
     * Resident size is reported in pages; each page is counted as this many bytes when
     * residentBytes is computed.
     */
    private static final long PAGE_SIZE = 4096;

    private final int pid;
    private final String name;
    private final int priority;
    private final long userTime;
    private final long systemTime;
    private final long virtualBytes;
    private final long residentBytes;
    private final String cmdLine;

    /**
     * statusText, userNamesByUid and cpuMHz are the caller's context; the figures kept here do not
     * depend on them.
     */
    ProcessStat(String statText, String statusText, String cmdline, HashMap userNamesByUid, int cpuMHz) throws ParseException
    {
        if (statText == null)
            throw new ParseException("no stat text", 0);
        int open = statText.indexOf('(');
        // The last ')' is used because the command name may itself contain ')' or spaces: for "12
        // (a) b) S ..." the pid is 12 and the name is "a) b".
        int close = statText.lastIndexOf(')');
        if (open < 0 || close < open)
            throw new ParseException("no command name in stat text", 0);
        try {
            pid = Integer.parseInt(statText.substring(0, open).trim());
            name = statText.substring(open + 1, close);
            // Fields after the name start with field 3 (state) at index 0.
            String[] f = statText.substring(close + 1).trim().split("\\s+");
            // Index i holds field i+3, so f[11] and f[12] are fields 14 and 15, f[15] is field 18,
            // f[20] field 23 and f[21] field 24, the page count multiplied below.
            userTime = Long.parseLong(f[11]);
            systemTime = Long.parseLong(f[12]);
            priority = Integer.parseInt(f[15]);
            virtualBytes = Long.parseLong(f[20]);
            residentBytes = Long.parseLong(f[21]) * PAGE_SIZE;
        } catch (RuntimeException e) {
            // A line too short for index 21 or a non-numeric field ends up here as a
            // ParseException whose offset is the position of ')'.
            throw new ParseException("bad stat text: " + e.getMessage(), close);
        }

        // NUL separators become spaces, so "app\0-x\0" turns into "app -x"; a null or all-NUL
        // command line falls back to the stat name.
        String cmd = cmdline == null ? "" : cmdline.replace('\0', ' ').trim();
        cmdLine = cmd.length() > 0 ? cmd : name;
    }

    ProcessInfo toProcessInfo()
    {
        return new ProcessInfo(pid, priority, cmdLine, name, "", userTime, systemTime, residentBytes, virtualBytes);
    }
}
