/*
 * Mutable holder: the four traffic figures have getters and setters, while name, deviceInfo,
 * sessionStamp and uid have setters only, so those tags can be read back only inside this package.
 * No setter validates its input, so zero or negative figures are stored as given and every field
 * keeps Java's default until it is set.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * Network traffic of one app: KB received and sent since the previous sample (rxKb, txKb) and
 * transfer rates in bytes per second (rxRate, txRate), with the tags the samplers attach.
 */
public final class NetworkSample
{
    long rxKb;
    long txKb;
    long rxRate;
    long txRate;
    String name;
    String deviceInfo;
    String sessionStamp;
    int uid;

    public long getRxKb()
    {
        return rxKb;
    }

    public void setRxKb(long rxKb1)
    {
        rxKb = rxKb1;
    }

    public long getTxKb()
    {
        return txKb;
    }

    public void setTxKb(long txKb1)
    {
        txKb = txKb1;
    }

    public long getRxRate()
    {
        return rxRate;
    }

    public void setRxRate(long rxRate1)
    {
        rxRate = rxRate1;
    }

    public long getTxRate()
    {
        return txRate;
    }

    public void setTxRate(long txRate1)
    {
        txRate = txRate1;
    }

    public void setName(String name1)
    {
        name = name1;
    }

    public void setDeviceInfo(String deviceInfo1)
    {
        deviceInfo = deviceInfo1;
    }

    public void setSessionStamp(String sessionStamp1)
    {
        sessionStamp = sessionStamp1;
    }

    public void setUid(int uid1)
    {
        uid = uid1;
    }
}
