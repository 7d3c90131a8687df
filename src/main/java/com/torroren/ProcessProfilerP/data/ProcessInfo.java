/*
 * Holds one process's ID, priority, names, CPU times and memory sizes, and formats them as one
 * fixed-width text row. The constructor stores the values as given. toString lays out the columns
 * as pid, name, priority, user, virtual size, resident size, total CPU time and command line.
 * Numbers are right-aligned and text is left-aligned, each through padField, so every column has a
 * set width and over-long values are cut.
 */
package com.torroren.ProcessProfilerP.data;

public final class ProcessInfo {

    private int pid;
    private int priority;
    private String cmdLine;
    private String name;
    private String user;
    private long userTime;
    private long systemTime;
    private long residentBytes;
    private long virtualBytes;

    public ProcessInfo(int pid, int priority, String cmdLine, String name, String user, long userTime, long systemTime, long residentBytes, long virtualBytes) {

        this.pid = pid;
        this.priority = priority;
        this.cmdLine = cmdLine;
        this.name = name;
        this.user = user;
        this.userTime = userTime;
        this.systemTime = systemTime;
        this.residentBytes = residentBytes;
        this.virtualBytes = virtualBytes;
    }

    /**
     * Right-aligns an int in five characters, so 42 becomes three spaces followed by 42, and
     * 123456 is cut to 12345.
     */
    private static String padInt(int i) {
        int len = 5;
        String pad = Integer.toString(i);
        return padField(pad, len, true);
    }

    /**
     * Works like padInt with a width of four; 12345 is cut to 1234.
     */
    private static String padLong(long i) {
        int len = 4;
        String pad = Long.toString(i);
        return padField(pad, len, true);
    }

    /**
     * Pads with spaces on the chosen side to exactly len characters, or keeps only the first len
     * characters when the field is already that long. field must be non-null, because its length
     * is read first.
     */
    private static String padField(String field, int len, boolean addLeftPad) {
        final String ZEROS = "                                                                                   ";
        if (field.length() >= len)
            return field.substring(0, len);
        String tmp;
        if (addLeftPad)
            tmp = ZEROS.substring(0, len - field.length()) + field;
        else {
            tmp = field + ZEROS.substring(0, len - field.length());
        }
        return tmp;
    }

    public final int getPid() {
        return pid;
    }

    public final String getCmdLine() {
        return cmdLine;
    }

    public final String getName() {
        return name;
    }

    public final long getUserTime() {
        return userTime;
    }

    public final long getSystemTime() {
        return systemTime;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(padInt(pid));
        sb.append(" ");
        sb.append(padField(name, 10, false));
        sb.append(" ");
        sb.append(padInt(priority));
        sb.append(" ");
        sb.append(padField(user, 10, false));
        sb.append(" ");
        // Integer division truncates, so 5,000,000 bytes shows as 4 Mb and anything under
        // 1,048,576 bytes shows as 0.
        long sizeInM = virtualBytes / 1024 / 1024;
        sb.append(padLong(sizeInM));
        sb.append("Mb ");
        sizeInM = residentBytes / 1024 / 1024;
        sb.append(padLong(sizeInM));
        sb.append("Mb ");

        long ctime = userTime + systemTime;
        sb.append(padLong(ctime));
        sb.append(" ");
        sb.append(padField(cmdLine, 23, false));
        return sb.toString();
    }
}
