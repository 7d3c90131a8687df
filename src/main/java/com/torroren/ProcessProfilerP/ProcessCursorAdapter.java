/*
 * Fills each row of a process statistics list from a database cursor. It loads the app icon for
 * the package, then writes CPU, memory, network and sample-count values into labelled progress
 * bars. The running-process list is taken once in the constructor from ActivityManager, so
 * isProcessRunning checks that snapshot, not the live state. newView inflates the row layout and
 * binds it at once; getView tints each row by position from rowColors.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.List;

public final class ProcessCursorAdapter extends CursorAdapter
{
	Context context=null;
	ActivityManager activityManager = null;
	/**
	 * Snapshot filled in the constructor; it is not refreshed when the cursor changes.
	 */
	List runningProcesses = null;
	List processList = null;
	
    /**
     * Linear scan of the constructor's snapshot comparing names exactly: true at the first match,
     * false when none match or the list is empty.
     */
    private boolean isProcessRunning(String processName)
    {
    boolean result=false;
    for(int i=0;i<runningProcesses.size();i++)
    	{
    	if ( ((ActivityManager.RunningAppProcessInfo)runningProcesses.get(i)).processName.equals(processName))
    		{
    		result=true;
    		break;
    		}
    	}
    return result;	
    }
    /**
     * Both entries are equal, so alternating by position gives every row the same background.
     */
    private int[] rowColors=new int[] {0x444F51,0x444F51};
    private PackageManager packageManager = null;
    
    public ProcessCursorAdapter(Context context, Cursor c) 
    {
    	// The true flag asks CursorAdapter to requery automatically when the underlying data
    	// changes.
    	super(context, c, true);
    	this.context=context;
    	activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
    	runningProcesses = activityManager.getRunningAppProcesses();
    	this.packageManager = context.getPackageManager();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) 
    {
    	
    	Drawable icon = null;

		//get the process name & package name
		String process = cursor.getString( cursor.getColumnIndex(ProcessStatsColumns.processNameKey));
		String packageName = cursor.getString(cursor.getColumnIndex(ProcessStatsColumns.packageNameKey));
        try
        {
                //remove the sub process portion ":"
                int pos = packageName.indexOf(":");
                String iconPackage = packageName;
                // A check of pos > 0 keeps a leading colon from splitting; e.g. pkg.app:remote
                // becomes pkg.app, whose icon is then looked up.
                if (pos > 0)
                {
                    String[] tokens = packageName.split(":");
                    iconPackage = tokens[0];
                }
      		icon = packageManager.getApplicationIcon(iconPackage);
            ImageView appIcon = (ImageView)view.findViewById(R.id.icon1);
			appIcon.setImageDrawable(icon);
			
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// A package that PackageManager does not know falls back to the bundled android
				// drawable.
				ImageView appIcon = (ImageView)view.findViewById(R.id.icon1);
				appIcon.setImageResource(R.drawable.android);
			}
			
        TextView textView = (TextView)view.findViewById(R.id.processName);
        textView.setText(""+process);
        TextProgressBar mBar = (TextProgressBar)view.findViewById(R.id.maxCPU);
        // Every bar uses a 0 to 100 scale, and a ProgressBar clamps larger progress to its max.
        mBar.setMax(100);
        TextProgressBar aBar = (TextProgressBar)view.findViewById(R.id.avgCPU);
        aBar.setMax(100);
        TextProgressBar mMem = (TextProgressBar)view.findViewById(R.id.maxMem);
        mMem.setMax(100);
        TextProgressBar aMem = (TextProgressBar)view.findViewById(R.id.avgMem);
        aMem.setMax(100);
        TextProgressBar nRX = (TextProgressBar)view.findViewById(R.id.networkrx);
        nRX.setMax(100);
        TextProgressBar nTX = (TextProgressBar)view.findViewById(R.id.networktx);
        nTX.setMax(100);
        
        boolean procRunning=false;
        procRunning=isProcessRunning(packageName);
        int statusColor=view.getResources().getColor(R.color.gray4);
        
        TextView processDetailView = (TextView)view.findViewById(R.id.processName);
        processDetailView.setTextColor(statusColor);
        String aValue=cursor.getString(cursor.getColumnIndex(ProcessStatsColumns.avgCpuKey));
		// Columns are read as text, parsed as floats and truncated, e.g. "12.7" shows 12%. A
		// non-numeric value throws NumberFormatException, which bindView does not catch.
		Float aIntValue = new Float(aValue);
		int avalue=aIntValue.intValue();
        aBar.setText("Avg CPU:"+avalue+"%");
		aBar.setProgress(avalue);	
		
		String max = cursor.getString(cursor.getColumnIndex(ProcessStatsColumns.maxCpuKey));
		Float maxIntValue = new Float(max);
		int value=maxIntValue.intValue();
		// Max CPU above 100, e.g. 180, is shown as 100% and fills the bar.
		if (value > 100)
		{
			mBar.setText("Max CPU:100%");
			mBar.setProgress(100);
			mBar.setText("Max CPU 100%");
		}
		else
			{
			mBar.setText("Max CPU:"+value+"%");
			mBar.setProgress(value);
			mBar.setText("Max CPU:"+value+"%");
			}	
			
		
		max = cursor.getString(cursor.getColumnIndex(ProcessStatsColumns.maxMemKey));
		maxIntValue = new Float(max);
		value=maxIntValue.intValue();
		// Integer division by 1024 gives the MB figure, e.g. 153600 shows 150MB; anything under
		// 1024 shows 0MB.
		value=value/1024;
		mMem.setText("Max Mem:"+value+"MB");
		mMem.setProgress(value);	

		
		String avg = cursor.getString(cursor.getColumnIndex(ProcessStatsColumns.avgMemKey));
		Float avgIntValue = new Float(avg);
		value=avgIntValue.intValue();
		value=(value)/1024;
		aMem.setText("Avg Mem:"+value+"MB");
		aMem.setProgress(value);	
		// The network columns are read by literal name, not through ProcessStatsColumns.
		avg = cursor.getString(cursor.getColumnIndex("max_nettx"));
		{
		avgIntValue = new Float(avg);
		value=avgIntValue.intValue();
		// Values under 1024 are shown in KB, larger ones in whole MB; e.g. 3000 becomes 2MB with
		// bar progress 2.
		if (value < 1024)
		{
			nTX.setText("Network TX:"+value+"KB");

			nTX.setProgress(value);
		}
		else if (value >= 1024)
		{
			 nTX.setText("Network TX:"+value/1024+"MB");
			 
			 nTX.setProgress(value/1024);
		 }		
		 }
		
		avg = cursor.getString(cursor.getColumnIndex("max_netrx"));
		{
		avgIntValue = new Float(avg);
		value=avgIntValue.intValue();
		if (value < 1024)
		{
			nRX.setText("Network RX:"+value+"KB");

			// Under 1024 the RX progress is scaled by 10, so 15 shows 15KB with progress 150,
			// which the bar clamps to 100.
			nRX.setProgress(value*10);
		}
		else if (value >= 1024)
		{
			 nRX.setText("Network RX:"+value/1024+"MB");
			 
			 nRX.setProgress(value/1024);
		 }	
		 }	
		
		TextView mDataText = (TextView)view.findViewById(R.id.txtSampleFile);
		
		String s = "0";
        try
        {
            // A null sample count is shown as 0. Any failure here is logged and leaves the sample
            // label as it was.
            s = cursor.getString(cursor.getColumnIndex(ProcessStatsColumns.samplesKey));
            if ( s == null)
                s="0";
            mDataText.setText(context.getString(R.string.txtDataSampleText)+" ("+s+")");

            Resources resources= view.getResources();
            mDataText.setTextColor(resources.getColor(R.color.gray4));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            DeviceUtils.logMessage("ERROR::\n" + ex.getLocalizedMessage() + "\r\n");
        }
         
    }
    @Override
	public final View getView(int pos, View inView, ViewGroup parent) {	
        // super.getView moves the cursor to pos and binds the row; the background then comes from
        // pos modulo the colour count.
        View v = super.getView(pos, inView, parent);		
        int colorPos = pos % rowColors.length;
        v.setBackgroundColor(rowColors[colorPos]);
        return v;	
        }		
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
    	LayoutInflater li = LayoutInflater.from(context);
    	View view = li.inflate(R.layout.process_details3, parent, false);
    	bindView(view, context, cursor);
    	return view;
    }
  }
