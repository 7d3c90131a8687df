package com.torroren.ProcessProfilerP.data;

/**
 * Plain holder for one battery or process row. Health, status and plug type are never left null by
 * their setters.
 */
public final class BatteryRecord
{

    private String appLabel;
    private int count;
    private int level;
    private String note;
    private String packageName;
    private String plugType;
    private String processName;
    private int score;
    private String health;
    private String status;
    private int temperature;
    private int uid;

    public String getProcessName()
    {
        return processName;
    }

    public void setCount(int count1)
    {
        count = count1;
    }

    public void setProcessName(String processName1)
    {
        processName = processName1;
    }

    public String getAppLabel()
    {
        return appLabel;
    }

    public void setScore(int score1)
    {
        score = score1;
    }

    public void setAppLabel(String appLabel1)
    {
        appLabel = appLabel1;
    }

    public int getCount()
    {
        return count;
    }

    public void setUid(int uid1)
    {
        uid = uid1;
    }

    public void setNote(String note1)
    {
        note = note1;
    }

    public String getNote()
    {
        return note;
    }

    public void setTemperature(int temperature1)
    {
        temperature = temperature1;
    }

    public void setHealth(String health1)
    {
        // A null value becomes "N/A", so getHealth returns null only before any setter call.
        if(health1 == null)
            health = "N/A";
        else
            health = health1;
    }

    public String getPlugType()
    {
        return plugType;
    }

    public void setLevel(int level1)
    {
        level = level1;
    }

    public void setStatus(String status1)
    {
        // A null value becomes "N/A", so the stored status is never null once set.
        if(status1 == null)
            status = "N/A";
        else
            status = status1;
    }

    public String getHealth()
    {
        return health;
    }

    public void setPackageName(String packageName1)
    {
        packageName = packageName1;
    }

    public String getPackageName()
    {
        return packageName;
    }


    public void setPlugType(String plugType1)
    {
        // A null value becomes "N/A", so getPlugType returns null only before any setter call.
        if(plugType1 == null)
            plugType = "N/A";
        else
            plugType = plugType1;
    }

    public int getUid()
    {
        return uid;
    }

    public int getTemperature()
    {
        return temperature;
    }

    public int getLevel()
    {
        return level;
    }
}
