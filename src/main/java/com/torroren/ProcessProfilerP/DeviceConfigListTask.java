/*
 * Background task that fills the device configuration screen. doInBackground runs off the UI
 * thread and returns the collected list; onPostExecute then runs on the UI thread, where it may
 * touch views.
 */
package com.torroren.ProcessProfilerP;

import android.os.AsyncTask;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.ArrayList;

/**
 * Collects system info in the background, with activity.publicIp as the external IP, then lists it.
 */
final class DeviceConfigListTask extends AsyncTask {
    final DeviceConfigurationActivity activity;

    protected final Object doInBackground(Object aobj[])
    {
        return DeviceUtils.collectSystemInfo(activity, activity.publicIp);
    }

    protected final void onPostExecute(Object obj)
    {
        ArrayList list = (ArrayList)obj;
        super.onPostExecute(list);        
    	 
        // The adapter is stored on the activity as well as installed, so the activity keeps a
        // handle to the list now shown.
        activity.adapter = new FeatureListAdapter(activity, list);            
        activity.setListAdapter(activity.adapter);
        // Any exception from hiding the title-bar spinner is swallowed, so the list stays
        // installed.
        try{
            activity.setProgressBarIndeterminateVisibility(false);
        }catch(Exception e){       	
        }
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
    }
    
    private DeviceConfigListTask(DeviceConfigurationActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    DeviceConfigListTask(DeviceConfigurationActivity activity, byte byte0)
    {
    	this(activity);
    }
}
