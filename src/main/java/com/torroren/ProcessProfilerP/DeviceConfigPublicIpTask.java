/*
 * Fetches the public IP on an AsyncTask background thread and stores it directly in the activity's
 * publicIp field; the task's result and its post-execute step carry nothing.
 */
package com.torroren.ProcessProfilerP;

import android.os.AsyncTask;

import com.torroren.ProcessProfilerP.data.SystemInfo;

/**
 * Background task that fills activity.publicIp with the public IP, retrying while it is null.
 */
final class DeviceConfigPublicIpTask extends AsyncTask {
	
    final DeviceConfigurationActivity activity;

    /**
     * Makes at most five lookups: one at once, then up to four more 800 ms apart, so a value that
     * is still null after about 3.2 seconds of waiting stays null.
     */
    private Void loadDeviceConfig()
    {
        try
        {
        	activity.publicIp = SystemInfo.getPublicIp();
        	int cnt = 0;
        	// Retry a few times while no value is available yet
        	while(activity.publicIp == null && cnt < 4){
        		try {
					Thread.sleep(800);
					activity.publicIp = SystemInfo.getPublicIp();
					// An interrupt skips this count, so a repeatedly interrupted thread can keep
					// looping.
					cnt++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Always null; the value travels through the activity field instead.
        return null;    	
    }

    protected final Object doInBackground(Object aobj[])
    {
        return loadDeviceConfig();
    }

    protected final void onPostExecute(Object obj)
    {
    }

    DeviceConfigPublicIpTask(DeviceConfigurationActivity activity)
    {
        super();
        this.activity = activity;
    }
}
