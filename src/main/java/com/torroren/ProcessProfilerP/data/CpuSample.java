/*
 * Carries a process row as unparsed strings from the readers named above to the screens that show
 * it. Each setter and getter only stores or returns, so no field is checked, trimmed or converted,
 * and any field may be null. source has a setter but no getter, so it can be read only inside this
 * package.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * One row of a process list, all values as text: read back from the realtime sample file
 * (DeviceUtils.readCpuSamples), from the top-processes query or from a single top run. Memory and
 * network values are in KB, CPU values in percent, the timestamp in ProfilerDatabase.dateFormat.
 */
public final class CpuSample
{
    String processName;
    String packageName;
    String displayName;
    /**
     * Kept as text: a caller that needs the number must parse it and handle a value that is not
     * numeric.
     */
    String pid;
    String user;
    String memory;
    String cpu;
    String maxCpu;
    String avgCpu;
    String netRx;
    /**
     * Text only, so sorting or time arithmetic needs parsing with ProfilerDatabase.dateFormat
     * first, and plain string order matches time order only if that format does.
     */
    String timestamp;
    String source;

    public String getProcessName()
    {
        return processName;
    }

    public void setProcessName(String processName1)
    {
        processName = processName1;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName1)
    {
        packageName = packageName1;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName1)
    {
        displayName = displayName1;
    }

    public String getPid()
    {
        return pid;
    }

    public void setPid(String pid1)
    {
        pid = pid1;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user1)
    {
        user = user1;
    }

    public String getMemory()
    {
        return memory;
    }

    public void setMemory(String memory1)
    {
        memory = memory1;
    }

    public String getCpu()
    {
        return cpu;
    }

    public void setCpu(String cpu1)
    {
        cpu = cpu1;
    }

    public String getMaxCpu()
    {
        return maxCpu;
    }

    public void setMaxCpu(String maxCpu1)
    {
        maxCpu = maxCpu1;
    }

    public String getAvgCpu()
    {
        return avgCpu;
    }

    public void setAvgCpu(String avgCpu1)
    {
        avgCpu = avgCpu1;
    }

    public String getNetRx()
    {
        return netRx;
    }

    public void setNetRx(String netRx1)
    {
        netRx = netRx1;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp1)
    {
        timestamp = timestamp1;
    }

    public void setSource(String source1)
    {
        source = source1;
    }
}
