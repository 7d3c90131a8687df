/*
 * Binds CpuSample entries to rows of top_process_list: an app icon, the display name greyed when
 * its process is not running, memory in MB, max and average CPU bars, the age of the sample and
 * received network traffic. The constructor takes one snapshot of running app processes that every
 * row is checked against, so the running state is only as fresh as the adapter. Rows reuse views
 * through a TopProcessRowHolder kept as the view tag. Numeric fields arrive as strings, and a
 * failed parse is logged with DeviceUtils.appendLog and replaced by a fallback value.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.torroren.ProcessProfilerP.data.CpuSample;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MainProcessListAdapter extends ArrayAdapter
{
    /**
     * Static, so every adapter shares one mode and a new adapter changes it for all the others.
     */
    public static int displayMode = 0;
    /**
     * Both modes inflate the same row layout; MODE_SHOW_CPU fills the average CPU bar and
     * MODE_HIDE_CPU hides it.
     */
    public static int MODE_SHOW_CPU = 1;
    public static int MODE_HIDE_CPU = 2;
    /**
     * This is the same list handed to the superclass; getView reads entries from it by position.
     */
    private ArrayList processes;
    private Context context;
    private int thresholdHigh = 40;
    private int thresholdLow = 20;
    private int margin = 10;
    private int[] backgroundIds = { 0, R.drawable.custom_shape2};
    /**
     * Set in the constructor and reused for every row.
     */
    ActivityManager activityManager=null;
    List runningProcesses=null;
    PackageManager packageManager=null;

    public MainProcessListAdapter(Context context, ArrayList processes, int displayMode)
    {
        super(context, R.layout.top_process_list, processes);
       
        this.processes = processes;
        this.context = context;
        this.displayMode = displayMode;
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Taken once here, so the running state shown by each row reflects the moment the adapter
        // was built.
        this.runningProcesses = activityManager.getRunningAppProcesses();
        
        packageManager = context.getPackageManager();

    }
    
    /**
     * Compares the full process name, including any ":suffix", with the snapshot taken in the
     * constructor.
     */
    private boolean isRunning(String processName)
    {
    	// Linear scan of the snapshot that stops at the first exact, case-sensitive match.
    	boolean found = false;
    	for(int i=0;i<runningProcesses.size();i++)
    	{
    		if(((ActivityManager.RunningAppProcessInfo)runningProcesses.get(i)).processName.equals(processName))
    		{
    			found=true;
    			break;
    		}
    	}
    	return found;
    }

    /**
     * Gives the age of a timestamp in its largest whole unit; an entry 90 minutes old shows as "1"
     * plus the hoursago text.
     */
    private String formatTimeAgo(String paramString)
    {
        // Parses with ProfilerDatabase.dateFormat under Locale.ENGLISH, whatever the device
        // language.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.ENGLISH);
        long l = 0L;
        long l1 = 0L;
        long l2 = 0L;
        Date date = null;
        try {
            date = simpledateformat.parse(paramString);
            // l2 first holds the elapsed milliseconds; l, l1 and l2 then become whole minutes,
            // hours and days, each rounded toward zero.
            l2 = (Calendar.getInstance().getTime()).getTime() - date.getTime();
            l = l2 / 60000L;
            // The divisors are the milliseconds in an hour (3,600,000) and in a day (86,400,000).
            l1 = l2 / 0x36ee80L;
            l2 /= 0x5265c00L;
            paramString = "";
            // The first unit that is zero decides the text: 30 seconds gives lessthan1minago, 45
            // minutes gives 45 plus minutesago, and 30 hours gives 1 plus daysago. A timestamp
            // more than a day in the future fits no branch and returns an empty string.
            if (l == 0) {
                paramString = this.context.getString(R.string.lessthan1minago);
            } else if (l1 == 0) {
                paramString = l + this.context.getString(R.string.minutesago);
            } else if (l2 == 0) {
                paramString = l1 + this.context.getString(R.string.hoursago);
            } else if (l2 > 0) {
                paramString = l2 + this.context.getString(R.string.daysago);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that doesn't parse with the database date format shows as "n/a".
            paramString = "n/a";
        }
        return paramString;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View localView = convertView;
        String timeAgo=null;
        // Per-row values are locals reset on every call, so nothing carries over from the
        // previously bound row.
        int maxCpuValue = 0, rxLevel = 0, j = 0;
        float avgCpuValue=-1.0f, memLevel=-1;
        // Holder lookups happen only when a row is first inflated; a recycled view already carries
        // its holder as the tag.
        if (localView == null) {
            LayoutInflater localLayoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (this.displayMode == this.MODE_SHOW_CPU)
                localView = localLayoutInflater.inflate(R.layout.top_process_list, null);
            else if (this.displayMode == this.MODE_HIDE_CPU)
                localView = localLayoutInflater.inflate(R.layout.top_process_list, null);
            TopProcessRowHolder newHolder = new TopProcessRowHolder();
            newHolder.processName = localView.findViewById(R.id.processName);
            newHolder.icon = localView.findViewById(R.id.icon1);
            newHolder.pid = localView.findViewById(R.id.pid);
            newHolder.memory = localView.findViewById(R.id.mem);
            newHolder.maxCpuBar = localView.findViewById(R.id.maxCPU);
            newHolder.avgCpuBar = localView.findViewById(R.id.avgCPU);
            newHolder.netRx = localView.findViewById(R.id.maxNetRX);
            newHolder.sample = localView.findViewById(R.id.txtSample);
            localView.setTag(newHolder);
        }
        TopProcessRowHolder rowHolder=(TopProcessRowHolder)localView.getTag();
        CpuSample rs=(CpuSample)processes.get(position);
        // A null entry returns the view without touching any of its fields.
        if(rs!=null)
        {
        	final String displayName=rs.getDisplayName();
        // processName drives both the icon lookup and the running check; displayName is only
        // shown.
        String processName=rs.getProcessName();
        try
        {
	        //get package name
	        String packageName=processName;
	        // Subprocess names such as "pkg:svc" take their icon from the base package; a name
	        // that starts with ':' is left whole.
	        if(packageName.indexOf(":")>0)
	        	packageName=packageName.split(":")[0];        
	
	        //get icon
	        try
	        {
	        // A missing package, and any other failure in the outer try, falls back to the generic
	        // android drawable.
	        rowHolder.icon.setImageDrawable(packageManager.getApplicationIcon(packageName));
	        }
	        catch (PackageManager.NameNotFoundException e)
	        {
	        	rowHolder.icon.setImageResource(R.drawable.android);
	        }
        }catch(Exception e)
        {
        	rowHolder.icon.setImageResource(R.drawable.android);
        }
        //set process name
        rowHolder.processName.setText(""+displayName);
        // The colour is set in both branches so a recycled row never keeps the previous process's
        // colour.
        if(!this.isRunning(processName))
        	rowHolder.processName.setTextColor(Color.DKGRAY);
        else
        	rowHolder.processName.setTextColor(Color.BLACK);
        //get memory usage
        try
        {
        // If the memory value doesn't parse, memLevel stays -1 and the row shows "0MB" in grey.
        memLevel = Float.valueOf(rs.getMemory());        
        }
        catch(Exception e)
        {
        DeviceUtils.appendLog("Error in memory conversion "+e.getMessage());
        }
        //set memory text
        rowHolder.memory.setText(((int)memLevel/1024)+"MB");     
        // The cast applies before the division, and the division rounds down: 1536 shows 1MB,
        // while 1023 shows 0MB in the dark grey normal style.
        if(((int)memLevel/1024)==0)
        {
        	rowHolder.memory.setTextColor(localView.getResources().getColor(R.color.dark_grey));
        	rowHolder.memory.setTypeface(null,Typeface.NORMAL);
        }
        else
        {
        	rowHolder.memory.setTextColor(localView.getResources().getColor(R.color.darker_green));
        	rowHolder.memory.setTypeface(null,Typeface.BOLD);        	
        }

        try
        {
//defaults if text doesn't get converted
        maxCpuValue=1;
        
        // Values above 100 are capped so the bar never overflows; unparsable input keeps the
        // default of 1.
        maxCpuValue = Integer.valueOf(rs.getMaxCpu());
        if(maxCpuValue>100)
        	maxCpuValue=100;
        }catch(Exception e)
        {
            DeviceUtils.appendLog("Error in cpu conversion "+e.getMessage());
        }
      //set max cpu bar
        rowHolder.maxCpuBar.setText("Max CPU " +maxCpuValue+ "%");
        // The capped value drives both the label and the bar's progress.
        rowHolder.maxCpuBar.setProgress(maxCpuValue);
        
        // In show mode a failed parse keeps the -1 start value, which the bar then shows as -1%;
        // hide mode uses 0.
        if(this.displayMode == MODE_SHOW_CPU)
		{
			try
			{
				avgCpuValue = Float.valueOf(rs.getAvgCpu());
				if(avgCpuValue>100)
					avgCpuValue=100;
			}catch(Exception e)
			{
                 DeviceUtils.appendLog("Error in acpu conversion "+e.getMessage());
			}
		}
		else
			avgCpuValue = 0;
      //set average cpu bar
		if(this.displayMode == MODE_HIDE_CPU)
		{
        	rowHolder.avgCpuBar.setVisibility(View.GONE);
		}
		else
		{
	        rowHolder.avgCpuBar.setText("Avg CPU " + (int)avgCpuValue + "%");
	        rowHolder.avgCpuBar.setProgress((int)avgCpuValue);
		}
        
		// Every failure in the timestamp block is swallowed, so the row just keeps whatever sample
		// text it had before; a sample without a timestamp clears it.
		if (rs.getTimestamp() != null){
        try{
        	rs.getTimestamp();
	        timeAgo = formatTimeAgo(rs.getTimestamp());
	        rowHolder.sample.setText("(" + timeAgo + ")");
	        rowHolder.sample.setTextColor(localView.getResources().getColor(R.color.gray4));
	        rowHolder.userName.setTypeface(null, Typeface.BOLD);
        }catch(Exception e)
        {}
		} else
			rowHolder.sample.setText("");

        // Looked up by id on each call instead of through the holder. The second
        // setBackgroundDrawable replaces the first, so the row ends with back1a at alpha 120 of
        // 255, a little under half opaque.
        LinearLayout localLinearLayout = localView.findViewById(R.id.listrow);
        if (localLinearLayout != null)
        {
            int i;

            if (avgCpuValue >= this.thresholdLow)
            	i=this.thresholdHigh;
            else
              i=this.thresholdHigh;
            j = this.margin;
            localLinearLayout.setBackgroundDrawable(localView.getResources().getDrawable(R.drawable.back1a));
            Drawable background=localView.getResources().getDrawable(R.drawable.back1a);
            background.setAlpha(120);
            LinearLayout listRow = localView.findViewById(R.id.listrow);
            listRow.setBackgroundDrawable(background);
        }

        // A missing or unparsable RX value leaves rxLevel at 0, which shows as "Net:0KB" in grey.
        if (rs.getNetRx() != null)
        	try
        	{
        		rxLevel = Integer.valueOf(rs.getNetRx());
        	}catch(Exception e)
        	{
                DeviceUtils.appendLog("Error in net conversion "+e.getMessage());
        	}
      //get network RX usage and set netRX text value
        if (rxLevel > 1024)
        {
            rowHolder.netRx.setText("Net:" + rxLevel / 1024 + "MB");
        }else
        {
            rowHolder.netRx.setText("Net:" + rxLevel + "KB");
        }
        // Both styles are set each time so a recycled row doesn't keep the previous row's look.
        if(rxLevel == 0)
        {
        	rowHolder.netRx.setTextColor(localView.getResources().getColor(R.color.gray5));
        	rowHolder.netRx.setTypeface(null,Typeface.NORMAL);
        }
        else
        {
        	rowHolder.netRx.setTextColor(localView.getResources().getColor(R.color.darker_green));
        	rowHolder.netRx.setTypeface(null,Typeface.BOLD);        	
        }
    }
        return localView;
    }
}
