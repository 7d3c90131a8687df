/*
 * Holds one battery reading that callers fill through setters and read through getters. Only the
 * health, status and plug type setters change a value, replacing null with "N/A". score and status
 * have setters but no getters, so values stored there cannot be read back through this class. The
 * int fields read 0 and the String fields null until their setter runs.
 */
package com.torroren.ProcessProfilerP.data;

/**
 * Plain holder for one battery reading. Health, status and plug type are never left null by
 * their setters.
 */
public final class BatteryRecord
{

    private String technology;
    private int currentAvg;
    private int level;
    /**
     * Separate from plugType: it has its own setter and getter and no "N/A" substitution, so it
     * can stay null.
     */
    private String pluggedType;
    private String dateTime;
    private String plugType;
    private String setName;
    /**
     * Write-only here: setScore stores it and no getter returns it.
     */
    private int score;
    private String health;
    private String status;
    private int temperature;
    /**
     * Like the other int readings, no setter checks the range, so negative or zero values are
     * stored as given.
     */
    private int voltage;

    public String getSetName()
    {
        return setName;
    }

    public void setCurrentAvg(int currentAvg1)
    {
        currentAvg = currentAvg1;
    }

    public void setSetName(String setName1)
    {
        setName = setName1;
    }

    public String getTechnology()
    {
        return technology;
    }

    public void setScore(int score1)
    {
        score = score1;
    }

    public void setTechnology(String technology1)
    {
        technology = technology1;
    }

    public int getCurrentAvg()
    {
        return currentAvg;
    }

    public void setVoltage(int voltage1)
    {
        voltage = voltage1;
    }

    public void setPluggedType(String pluggedType1)
    {
        pluggedType = pluggedType1;
    }

    public String getPluggedType()
    {
        return pluggedType;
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

    public void setDateTime(String dateTime1)
    {
        dateTime = dateTime1;
    }

    public String getDateTime()
    {
        return dateTime;
    }


    public void setPlugType(String plugType1)
    {
        // A null value becomes "N/A", so getPlugType returns null only before any setter call.
        if(plugType1 == null)
            plugType = "N/A";
        else
            plugType = plugType1;
    }

    public int getVoltage()
    {
        return voltage;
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
