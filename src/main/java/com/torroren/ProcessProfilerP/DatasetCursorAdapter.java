/*
 * Fills each row of the data-set list from a database cursor, reading fixed column positions 1 to
 * 11. bindView parses the stored start and end times into a duration. It then shows peak CPU,
 * battery temperature, peak memory and network use on text progress bars, sets the set name, type
 * text and icon, and relabels runs that look like deep CPU sleep. Each metric is parsed in its own
 * try block, so a bad value in one column is logged and leaves only that bar unchanged while the
 * rest of the row still fills. newView inflates a row and binds it at once.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * This adapter is responsible for displaying the data captured in the data set list.
 */

public final class DatasetCursorAdapter extends CursorAdapter {

    private int colors[] = {
        0x666666, 0x123456
    };

    /**
     * Passing true asks CursorAdapter to requery automatically when the cursor's data changes.
     */
    public DatasetCursorAdapter(Context context, Cursor cursor){
        super(context, cursor, true);
    }
    
    @Override
	public final void bindView(View view, Context context, Cursor cursor){
        // The pattern must match the text stored in the start and end columns, or parsing fails.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());
        int duration = 0;
        int counter = cursor.getCount();
        // An empty cursor leaves the row unbound.
        if(counter > 0)
        {   
            String startDate = cursor.getString(2);
            String endDate = cursor.getString(3);
            // Column 11 is compared further down with the run length in whole minutes.
            int sleepInterval = cursor.getInt(11);
            float delta = 0;
            Date start = null, end = null;
            String s1 = "",durationUnit="";
            try{start = simpleDateFormat.parse(startDate);}catch(ParseException exception){exception.printStackTrace();}
            try{end = simpleDateFormat.parse(endDate); }catch(ParseException exception){exception.printStackTrace();}
            // Computed as start minus end, so the duration is positive only when column 2 holds
            // the later time; otherwise it is zero or negative and the row shows N/A.
            Long timeDiffInMS = start.getTime()-end.getTime();
            // Integer division truncates, so 90999 ms becomes 90 seconds.
            duration = (int)(timeDiffInMS/1000);	//in sec
            // Picks a unit: 90 seconds gives 1.5 min., 5400 gives 1.5 hrs., and any value up to
            // 60, zero and negatives included, stays in seconds.
            if(duration<=60)
            {
            	delta = (float)duration;
            	durationUnit = " sec.";
            }
            else if(duration>60 && duration < 3600)
            {
            	delta = (float)duration / (float)60;
            	durationUnit = " min.";
            }
            else if(duration>=3600)
            {
            	delta = (float)duration / (float)3600;
            	durationUnit = " hrs.";
            }
            else if(duration<=0)
            {
            	delta = 0; //unknown duration
            	durationUnit = "N/A";
            }
            else
            {
            	delta = 0; //unknown duration
            	durationUnit ="";
            }
            
            float val;
            int maxCpu;
            try{
            	// Column 6 holds peak CPU as decimal text; null counts as 0, the value is
            	// truncated (87.6 becomes 87) and capped at 100 so it stays a percentage.
            	s1 = cursor.getString(6) != null ? cursor.getString(6) : "0";
            	val = new Float(s1);
            	maxCpu = (int) val;
            	maxCpu = new Integer(maxCpu);
            	if(maxCpu>100)
            		maxCpu=100;
            	TextProgressBar textProgressBarCPU;
                textProgressBarCPU = (TextProgressBar)view.findViewById(R.id.progressBarPeakCPU);
                textProgressBarCPU.setText("Max CPU "+maxCpu+"%");
                textProgressBarCPU.setProgress(maxCpu);
            }catch(Exception ex){
            	ex.printStackTrace();
            	DeviceUtils.logMessage("ERROR::\n"+ex.getLocalizedMessage()+"\r\n");
            	}
            try
            {
            	s1 = cursor.getString(7) != null ? cursor.getString(7) : "0";
            	// Column 7 is divided by 10 with integer division, so 315 shows as 31C.
            	int battTemp = new Integer(s1).intValue() / 10;
                String battXtra = battTemp+"C";
                // The bar max is 52 in Celsius or 110 in Fahrenheit, and progress is in the same
                // unit.
                int battMax = 52;
                if(BigBrotherActivity.tempUnit == BigBrotherActivity.tempUnitFahrenheit)
                {
                	battMax = 110;
                	// Conversion happens after the division, so the label and progress are both
                	// whole Fahrenheit degrees on the 110 scale.
                	battTemp = DeviceUtils.convertToFahrenheit((double) battTemp);
                	battXtra = battTemp+"F";
                }
            	TextProgressBar textProgressBarBatt;
            	textProgressBarBatt = (TextProgressBar)view.findViewById(R.id.progressBarBattTemp);
                textProgressBarBatt.setText("Bat Temp "+battXtra);
                textProgressBarBatt.setProgress(battTemp);
                textProgressBarBatt.setMax(battMax);
            }catch(Exception ex){
            	ex.printStackTrace();
            	DeviceUtils.logMessage("ERROR::\n"+ex.getLocalizedMessage()+"\r\n");
            	}
            try{
            	// Column 8 holds peak memory as whole-number text; the bar max is fixed at 500, so
            	// 250 fills half of it.
            	s1 = cursor.getString(8) != null ? cursor.getString(8) : "0";
            	val = new Integer(s1);
            	TextProgressBar textProgressBarMem;
                textProgressBarMem = (TextProgressBar)view.findViewById(R.id.progressBarPeakMemory);
                textProgressBarMem.setText("Max Mem "+(int) val+"MB");
                textProgressBarMem.setProgress((int) val);
                textProgressBarMem.setMax(500);
            }catch(Exception ex){
            	ex.printStackTrace();
            	DeviceUtils.logMessage("ERROR::\n"+ex.getLocalizedMessage()+"\r\n");
            	}
            try
            {
            	int usage;
            	// Column 9 holds network use in KB; null counts as 0.
            	int network = Integer.valueOf(cursor.getString(9) != null ? cursor.getString(9) : "0");
            	TextProgressBar textProgressBarNetwork;
            	textProgressBarNetwork = (TextProgressBar)view.findViewById(R.id.progressBarNetwork);
            	// Max is one and a half times usage with integer division, e.g. 2001 KB gives
            	// 3001, so the bar sits about two-thirds full.
            	int maxKnown = network + (network/2); //set max to be .5 above current usage for progress UI
            	// Below 3196 KB the label is in KB; otherwise it shows MB by integer division, so
            	// 5000 KB reads 4MB.
            	if(network < 3196) //if under about 3 MB
            	{
            		usage = network;
            		textProgressBarNetwork.setText("Network:"+usage+"KB");
            		textProgressBarNetwork.setProgress(network);
                    maxKnown = network + (network/2); //set max to be .5 above current usage for progress UI
            	}
            	else if(network >= 3196)
            	{
            		usage = network / 1024;
            		textProgressBarNetwork.setText("Network:"+usage+"MB");
            		textProgressBarNetwork.setProgress(network/1024);
            	}
            	textProgressBarNetwork.setMax(maxKnown);
            	// Progress and max are both in KB whichever unit the label uses, so the MB progress
            	// set above is overwritten.
            	textProgressBarNetwork.setProgress(network);
            }catch(Exception ex){
            	ex.printStackTrace();
            	DeviceUtils.logMessage("ERROR::\n"+ex.getLocalizedMessage()+"\r\n");
            	}
            
            TextView textView;
            textView = (TextView)view.findViewById(R.id.setName);
            // StringBuilder turns a null name into the text null rather than failing.
            textView.setText((new StringBuilder()).append("").append(cursor.getString(1)).toString());
            TextView txtSetInfo = (TextView)view.findViewById(R.id.txtSetInfo);
            txtSetInfo.setText((new StringBuilder()).append("").append(cursor.getString(4)).toString());
            ImageView imageViewIcon = (ImageView)view.findViewById(R.id.icon1);
            // The icon follows the type text in column 4; any other type gets the generic files
            // icon.
            if(cursor.getString(4).equals("MANUAL"))
            	imageViewIcon.setImageResource(R.drawable.dataset_manual);
            else if(cursor.getString(4).equals("SCHEDULED"))
            	imageViewIcon.setImageResource(R.drawable.files_purple);
            else if(cursor.getString(4).equals("TEMP"))
            	imageViewIcon.setImageResource(R.drawable.dataset_temp);
            else if(cursor.getString(4).equals("CPU"))
            	imageViewIcon.setImageResource(R.drawable.dataset_cpu);
            else if(cursor.getString(4).equals("SNAPSHOT"))
            	imageViewIcon.setImageResource(R.drawable.dataset_snapshot);
            else
            	imageViewIcon.setImageResource(R.drawable.files);
            // Column 5 equal to 1 marks a locked set: for these four types the info text becomes
            // the column 3 time plus a LOCKED suffix and the icon becomes a lock, while SNAPSHOT
            // and other types keep their usual text and icon.
            if(cursor.getInt(5) == 1 && cursor.getString(4).equals("MANUAL"))
        	{
            	txtSetInfo.setText((new StringBuilder()).append("").append(cursor.getString(3)).toString() + " MANUAL-LOCKED");
        		imageViewIcon.setImageResource(R.drawable.set_menu_lock);
        	}
            else if(cursor.getInt(5) == 1 && cursor.getString(4).equals("SCHEDULED"))
            {
            	txtSetInfo.setText((new StringBuilder()).append("").append(cursor.getString(3)).toString() + " SCHEDULED-LOCKED");
        		imageViewIcon.setImageResource(R.drawable.set_menu_lock);
            }
            else if(cursor.getInt(5) == 1 && cursor.getString(4).equals("TEMP"))
            {
            	txtSetInfo.setText((new StringBuilder()).append("").append(cursor.getString(3)).toString() + " TEMP-LOCKED");
        		imageViewIcon.setImageResource(R.drawable.set_menu_lock);
            }
            else if(cursor.getInt(5) == 1 && cursor.getString(4).equals("CPU"))
            {
            	txtSetInfo.setText((new StringBuilder()).append("").append(cursor.getString(3)).toString() + " CPU-LOCKED");
        		imageViewIcon.setImageResource(R.drawable.set_menu_lock);
            }
            TextView sampleText = (TextView)view.findViewById(R.id.txtSampleSet);
            try
            {
            	s1 = "";
            	// Column 10 holds the sample count; s1 keeps this value for the deep-sleep check
            	// below.
            	if(cursor.getString(10)!=null)
            		s1 = cursor.getString(10);
            	else
            		s1 = "0";
            	sampleText.setText(context.getString(R.string.txtDataSampleText)+" ("+s1+")");
            }catch(Exception ex){
            	ex.printStackTrace();
            	DeviceUtils.logMessage("ERROR::\n"+ex.getLocalizedMessage()+"\r\n");
            	}
            TextView countText;
        	countText = (TextView)view.findViewById(R.id.recordCount);
        	// Non-positive durations always took the seconds branch, so this prints N/A sec.
        	if(duration <= 0) //no usable duration
        	{
        		countText.setText((new StringBuilder()).append("N/A").append(durationUnit).toString());
        	}
        	else
        	{
        		int samples; //convert samples to int
	        		try{
	        			// Text that is not a whole number counts as zero samples.
	        			samples = Integer.valueOf(s1);
	        		}
	        		catch(Exception ex)
	        		{
	        			samples = 0;
	        		}
        		// Minutes truncate, so 419 seconds is 6. Otherwise the label shows the duration
        		// string, a colon and delta truncated, so 5400 seconds reads 1 hrs.
        		int minutes = duration / 60;
	        	// A run longer than the sleep interval, or equal to it with fewer than 10 samples,
	        	// is labelled deep CPU sleep and its icon replaces any type or lock icon; interval
	        	// 5 with 420 seconds gives 7 minutes, so deep sleep.
	        	if(minutes > sleepInterval) //deep cpu sleep
	        	{
	        		countText.setText("(Deep CPU Sleep)");
	        		imageViewIcon.setImageResource(R.drawable.android_1a);
	        	}
	        	else if(minutes == sleepInterval && samples < 10) //deep cpu sleep
	        	{
	        		countText.setText("(Deep CPU Sleep)");
	        		imageViewIcon.setImageResource(R.drawable.android_1a);
	        	}
	        	else
	        		countText.setText((new StringBuilder()).append(context.getString(R.string.duration)).append(":").append((int) delta).append(durationUnit).toString());
        	}
        }
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent){
        // Inflated with attachToRoot false because the list view adds the row itself; binding here
        // fills it before it is returned.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dataset_list, parent,false);
        bindView(view, context, cursor);
        return view;
    }
}
