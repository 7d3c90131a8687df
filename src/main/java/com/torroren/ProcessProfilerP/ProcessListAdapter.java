/*
 * List adapter that renders CpuSample entries as process rows with icon, name, pid, user, memory,
 * a CPU bar and network receive. Rows are recycled through a ProcessRowHolder tag. Each getView
 * reparses the sample's string fields, falling back to fixed values and logging through
 * DeviceUtils.appendLog when parsing fails, and colors zero values gray and nonzero ones blue. The
 * network column's visibility follows the static displayMode shared by all instances.
 */
package com.torroren.ProcessProfilerP;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.CpuSample;
import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.List;

public final class ProcessListAdapter extends BaseAdapter
{
	private Activity activity;
    ActivityManager activityManager;
    private LayoutInflater inflater;
    /**
     * Mode constants: only modeHideNet changes rendering, by hiding the network column; any other
     * displayMode value, including the initial 0, shows it.
     */
    public static int modeDefault = 1;
    public static int modeHideNet = 2;
    // Application's pakage manager.
    PackageManager packageManager;
    private int[] shapes;
    public static int displayMode = 0;
    
    private List items;

    public ProcessListAdapter(Activity activity1, List list, int mode)
    {
        activityManager = null;
        packageManager = null;
        inflater = null;
        shapes = (new int[] {
            0, R.drawable.custom_shape2
        });
    	
    	// displayMode is static, so building a new adapter switches the mode for every existing
    	// instance too.
    	ProcessListAdapter.displayMode = mode;
        activityManager = (ActivityManager)activity1.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = activity1.getPackageManager();
    	
        activity = activity1;
        items = list;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int i)
    {
        return items.get(i);
    }

    public final long getItemId(int i)
    {
        return i;
    }

    public final View getView(int selectedInd, View view, ViewGroup viewgroup)
    {
        if(items != null)
        {
        	View view1;
            Drawable drawable;
        	
            if(view == null)
            {
            	// Inflated with the parent for layout params but not attached; the holder caches
            	// seven child views.
            	view1 = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.realtime_process_list2, viewgroup, false);    
                ProcessRowHolder viewHolder = new ProcessRowHolder();
                viewHolder.processName = (TextView)view1.findViewById(R.id.processName);                
                viewHolder.icon = (ImageView)view1.findViewById(R.id.icon1);
                viewHolder.pid = (TextView)view1.findViewById(R.id.pid);
                viewHolder.memory = (TextView)view1.findViewById(R.id.mem);
                viewHolder.cpuBar = (TextProgressBar)view1.findViewById(R.id.maxCPU);
                viewHolder.netRx = (TextView)view1.findViewById(R.id.maxNetRX);                
                viewHolder.username = (TextView)view1.findViewById(R.id.username);
                view1.setTag(viewHolder);
            } else
            {
                view1 = view;
            }

            ProcessRowHolder rowRef = (ProcessRowHolder)view1.getTag();
            CpuSample sample;
            // A bad index, an entry that is not a CpuSample, or a null entry leaves the row
            // unfilled and returns it.
            try
            {
                sample = (CpuSample)items.get(selectedInd);
                if(sample == null)
                	return view1;
            }
            catch(Exception exception)
            {
                return view1; 
            } 
            
            String processName = sample.getProcessName();
            String packageName = sample.getPackageName();
            try{
            	// packageName may be like "com.play.dice:fds"
            	if(packageName.indexOf(":") > 0)
            	{
            		packageName = packageName.split(":")[0];
            	}
        		// An unknown package makes getApplicationIcon throw, and a null packageName fails
        		// at indexOf; both land in the catch and show the stock android icon.
        		drawable = packageManager.getApplicationIcon(packageName);
        		rowRef.icon.setImageDrawable(drawable);
        		if(drawable != null)
        			rowRef.icon.setImageDrawable(drawable);
        		else
        			rowRef.icon.setImageResource(R.drawable.android);

            }catch(Exception e)
            {
            	rowRef.icon.setImageResource(R.drawable.android);
            }       	
            rowRef.processName.setText((new StringBuilder()).append("").append(processName).toString());
            rowRef.processName.setTextColor(Color.DKGRAY);
            
            int total_memory;
            try
            {
                // The memory string is parsed as a float and truncated, e.g. "2560.7" becomes
                // 2560; an unparsable value becomes -1 and is logged.
                total_memory = (int)Float.valueOf(sample.getMemory()).floatValue();
            }
            catch(Exception exception)
            {
                total_memory = -1;
                DeviceUtils.appendLog((new StringBuilder("Error in memory conversion ")).append(exception.getMessage()).toString());
            }
            
            // The pid and username views may be absent from the layout, so they are only set when
            // found.
            if(rowRef.pid != null){
            	rowRef.pid.setText((new StringBuilder()).append("pid:").append(sample.getPid()).toString());
            	rowRef.pid.setTextColor(view1.getResources().getColor(R.color.gray4));
            }
            
            if(rowRef.username != null)
            {
            	rowRef.username.setText((new StringBuilder()).append("user:").append(sample.getUser()).toString());
            	rowRef.username.setTextColor(view1.getResources().getColor(R.color.gray4));
            }
                        
            // Integer division by 1024, e.g. 2560 shows "2MB"; -1 shows "0MB".
            rowRef.memory.setText((new StringBuilder()).append(total_memory / 1024).append("MB").toString());
            // Any value below 1024, including the -1 error marker, divides to 0 and is shown gray.
            if(total_memory / 1024 == 0)
            	rowRef.memory.setTextColor(view1.getResources().getColor(R.color.gray4));
        	else
        		rowRef.memory.setTextColor(Color.BLUE);
                       
            int cpu;     
            try{
            	// Only whole numbers parse; "12.5" throws and falls back to 1. Values over 100 are
            	// capped, e.g. "150" shows "CPU 100%" with a full bar.
            	cpu = Integer.valueOf(sample.getCpu()).intValue();
            	if(cpu > 100){
            		cpu = 100;
            	}
            }catch(Exception exception)
            {
                cpu = 1;
                DeviceUtils.appendLog((new StringBuilder("Error in cpu conversion ")).append(exception.getMessage()).toString());
            }

            rowRef.cpuBar.setText((new StringBuilder("CPU ")).append(cpu).append("%").toString());
            rowRef.cpuBar.setProgress(cpu);
            
            int net;     
            // A null receive value shows "Net:0KB"; an unparsable one is logged and treated as 0.
            if(sample.getNetRx() != null){
	            try{
	            	net = Integer.valueOf(sample.getNetRx()).intValue();
	            }catch(Exception e)
	            {
	                net = 0;
	                DeviceUtils.appendLog((new StringBuilder("Error in net conversion ")).append(e.getMessage()).toString());            	
	            }
	        	// Strictly above 1024 switches to MB by integer division, e.g. 3000 shows
	        	// "Net:2MB", while 1024 shows "Net:1024KB".
	        	if(net > 1024){
	        		rowRef.netRx.setText((new StringBuilder()).append("Net:").append(net/1024).append("MB").toString());
	        	}else{
	        		rowRef.netRx.setText((new StringBuilder()).append("Net:").append(net).append("KB").toString());
	        	}
            }else{
        		rowRef.netRx.setText((new StringBuilder()).append("Net:").append("0KB").toString());
        		net = 0;
            }

            if(net == 0)
            	rowRef.netRx.setTextColor(view1.getResources().getColor(R.color.gray4));
            else
            	rowRef.netRx.setTextColor(Color.BLUE);
            
            // Visibility is set on every bind because a recycled row may carry the other state;
            // INVISIBLE keeps the column's space in the layout.
            if(displayMode == modeHideNet){
            	rowRef.netRx.setVisibility(View.INVISIBLE);
            }else{
            	rowRef.netRx.setVisibility(View.VISIBLE);
            }
            
            return view1;
        } else
        {
            // With no list, the view passed in is returned as it came.
            return view;
        }
    }
}
