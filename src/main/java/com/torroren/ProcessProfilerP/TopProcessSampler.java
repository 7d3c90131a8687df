/*
 * Samples the busiest processes by running the shell top command once and parsing its text output
 * into CpuSample records. getTopProcesses finds the header row containing PID and maps its column
 * names to positions in a ColumnIndex. It then parses each later row through ProcessSample,
 * filters and adjusts the values, labels them via PackageManager and returns at most topCount of
 * them. It returns null when the header lacks a required column; command or read failures are
 * logged and whatever was gathered is returned.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.torroren.ProcessProfilerP.data.CpuSample;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.SystemInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TopProcessSampler extends Thread
{
        
	ActivityManager activityManager = null;
	List  runningProcesses = null;
	List  pendingProcesses = null;
	PackageManager packageManager = null;

	Context context = null;
	private String sourceTag = "";
	ArrayList results = new ArrayList();
	private int state = 0;
	
    /**
     * Static and shared by all instances: topCount caps both the -m argument to plain top and the
     * returned list size, while maxLines caps how many non-empty output lines are read.
     */
    public static int topCount = 6;
    public static int maxLines = 180; //greater than topCount
    
    HashMap processMap = new HashMap();

    public TopProcessSampler(Context context) {
        maxLines = 180; //greater than topCount
		this.context = context;
		state = 1;
		activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		runningProcesses = this.activityManager.getRunningAppProcesses();
		packageManager = this.context.getPackageManager();
    }   	
    
    public final ArrayList getTopProcesses() {

        HashMap resultsMap = new HashMap();
    	Map modifyUid = new HashMap();
    	
    	results = new ArrayList();
    	processMap  = new HashMap(); 
        
    	BufferedReader in = null;
        Process proc = null;
    	String cmd = "";
    	// Plain top is asked for only topCount rows; the busybox form passes no row limit, so
    	// maxLines and the final trim bound the result instead.
    	cmd = "top -n 1 -m " + topCount;
	        
    	if (SystemInfo.hasBusybox()==true && BigBrotherActivity.busyBoxCheck) {
	    	cmd = "busybox top -b -n 1 " ;
	    }	

    	String user;

	    try {    	    	
	    	proc = Runtime.getRuntime().exec(cmd);
	    	
			// One timestamp is taken per call, so every sample from this run carries the same
			// time.
			SimpleDateFormat sdf = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());			
			String dataString  = sdf.format(System.currentTimeMillis());
	    	
			 in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			
			// last header line seen, handed to each parsed row
			String headerLine = "";
			
			ColumnIndex columnIndex = new ColumnIndex();
			
			// colCount counts recognized header columns and is never reset, so a second header
			// line adds to it.
			int colCount = 0;
			String[] columns;
			
			boolean cpu=false,percentCpuCol=false,userCol=false,pidCol=false,rssCol=false,comCol=false;
	        
	        int i=0;
	        
	        String line = "";
	        
	        while ((line = in.readLine()) != null) {
	    	    
	    	    if (line.length()==0) continue;

	    	    // Any line containing PID is treated as a header; its whitespace-split tokens are
	    	    // matched by prefix, and CPU% versus %CPU also records which CPU style the output
	    	    // uses.
	    	    if (line.indexOf("PID") > 0 || line.indexOf("PID")==0 ) {
	    	    	
	    	    	columns = line.split("\\s+").clone();
	    	    	
	    	    	String cs;
	    	    	
	    	    	for (int cc=0; cc < columns.length; cc++) {
	    	    		cs = columns[cc];
	    	    		
	    	    		if (cs == null) break;
	    	    		
	    	    		if (columns[cc].startsWith("CPU%")) 
	    	    		{
	    	    			columnIndex.cpuColumn=cc;
	    	    			colCount+=1;
	    	    			cpu=true;
	    	    		} 	    	    		
	    	    		else if (columns[cc].startsWith("%CPU")) 
	    	    		{
	    	    			columnIndex.cpuColumn=cc;
	    	    			colCount+=1;
	    	    			percentCpuCol=true;
	    	    		}
	    	    		else if (columns[cc].startsWith("PID")) 
	    	    		{
	    	    			columnIndex.pidColumn=cc;
	    	    			colCount+=1;
	    	    			pidCol = true;
	    	    		}	    	    		    	    		
	    	    		else if (columns[cc].startsWith("USER") || columns[cc].startsWith("UID")) 
	    	    		{
	    	    			columnIndex.userColumn=cc;
	    	    			colCount+=1;	    	    			
	    	    			userCol = true;
	    	    		}
	    	    		else if (columns[cc].startsWith("Name") || columns[cc].startsWith("COMMAND"))
	    	    		{
	    	    			columnIndex.nameColumn=cc;
	    	    			colCount+=1;
	    	    			comCol = true;
	    	    		}
	    	    		else if (columns[cc].startsWith("RSS") || columns[cc].startsWith("VSZ"))
	    	    		{
	    	    			columnIndex.memColumn=cc;
	    	    			colCount+=1;
	    	    			rssCol = true;
	    	    		}
	    	    		
	    	    	}
	    	    	
	    	    	headerLine = line;
	    	    }
	    	    	
	    	    // Checks start at the fourth non-empty line, so the header must appear within the
	    	    // first four; fewer than five known columns, or a missing PID, user, command,
	    	    // memory or CPU column, returns null, and the finally block still closes the
	    	    // reader.
	    	    if (colCount < 5 && i >=3) {
	    	    	return null;
	    	    }
	    	    
	    	    if (i>=3) {
		    	    
		    	    if (pidCol==false) {
		    	    	DeviceUtils.appendLog("Failed to find PID."+colCount+ " " + line + "\n\n" );
		    	    	return null;
		    	    }if (userCol==false) {
		    	    	DeviceUtils.appendLog("Failed to find USER."+colCount+ " " + line + "\n\n");
		    	    	return null;
		    	    }if (comCol==false) {
		    	    	DeviceUtils.appendLog("Failed to find COMMAND."+colCount+" " +  line + "\n\n");
		    	    	return null;
		    	    }if (rssCol==false) {
		    	    	DeviceUtils.appendLog("Failed to find VSZ."+colCount+ " " + line + "\n\n");
		    	    	return null;
		    	    }if (cpu==false && percentCpuCol==false) {
		    	    	DeviceUtils.appendLog("Failed to find CPU."+colCount+ " " + line + "\n\n");
		    	    	return null;
		    	    }

	    	    	// Header rows are not parsed as data; other rows go to ProcessSample prefixed
	    	    	// with the line counter and paired with the last header seen.
	    	    	if (line.indexOf("PID") > 0 || line.indexOf("PID")==0 ) { }
	    	    	else {	    	    		
	    	    		try {
	    	    		ProcessSample processSample = new ProcessSample(i + " " + line, columnIndex, percentCpuCol, headerLine);
    		    		user = processSample.getUser();
    		    		
    		    		if (user != null && user.length() > 0)
    		    		{
    		    			
    		    			ProcessSample other = (ProcessSample) resultsMap.get(user);
    		    			if (other != null) {
    		    				processSample.accumulate(other);
    		    			}
    		    			 else	
	    		    		if (Integer.valueOf(processSample.getCpuPercent()) < 0) { 
	    		    		} else if (processSample.getUser().equals("top")) {
	    		    			//skip top app entry.
	    		    		} else {
		    		    		// Only rows with non-negative CPU whose user is not top reach here
		    		    		// and become CpuSample entries.
		    		    		String  rss = processSample.getMemoryKb();
	    		    			int cpuP = Integer.valueOf(processSample.getCpuPercent());
	    		    			
	    		    			// CPU is clamped to 100 and this profiler's own processes are
	    		    			// halved, e.g. 130 becomes 100, and an own-app 41 becomes 20 by
	    		    			// integer division.
	    		    			if (cpuP > 100) cpuP=100;
	    		    			if (processSample.getUser().startsWith("com.torroren.ProcessProfiler")) {
	    		    				cpuP = cpuP/2;
	    		    			}

          		    			CpuSample monitoredApp = new CpuSample();
          		    			monitoredApp.setProcessName(processSample.getProcessName());
          		    			monitoredApp.setTimestamp(dataString);
          		    			monitoredApp.setMemory(rss);
          		    			monitoredApp.setCpu(String.valueOf(cpuP));
          		    			monitoredApp.setPid(processSample.getPid());
          		    			
          		    			String userLabel;
          		    			// The user field is looked up as a package name to get an
          		    			// application label; if that throws, the raw user string becomes
          		    			// the label.
          		    			try {
	          		    			userLabel = this.packageManager.getApplicationLabel(this.packageManager
				                    	.getApplicationInfo(processSample.getUser(), PackageManager.GET_META_DATA)).toString();
          		    			} catch (Exception e) {
          		    				userLabel = processSample.getUser();
          		    			}
          		    			// A colon after the first character replaces the label with the
          		    			// part before it, e.g. com.example.app:sync becomes
          		    			// com.example.app, even when a label was found.
          		    			if (user.indexOf(":")>0) {
          		    				userLabel = user.split(":")[0];
          		    			}
          		    			monitoredApp.setDisplayName(userLabel);
          		    			monitoredApp.setPackageName(processSample.getUser());
          		    			monitoredApp.setUser(processSample.getUser());
          		    			
          		    			monitoredApp.setSource(this.sourceTag);
          		    			
          		    			results.add(monitoredApp);
	    		    			 }
    		    		}
	    	    		} catch (Exception e) {
	    	    			// A malformed row is logged with ER1 and the row text and skipped;
	    	    			// reading continues with the next line.
	    	    			e.printStackTrace();
	    	    			DeviceUtils.appendLog("ER1:" + e.getMessage() + "\n\n" + line);
	    	    		}
	    	       	}
	    	    } 
	    	    
	    	    i++;
	    	    
	    	    // i counts only non-empty lines; with maxLines 180 the loop stops once i reaches
	    	    // 177, so at most 177 non-empty lines are read.
	    	    if (i + 3 >= maxLines) break; 
	    	
	    	}
	        
	    }

	    catch( Exception e )
	    {
	    	e.printStackTrace();
	    	DeviceUtils.appendLog(e.getMessage());
	    	
	    }

        finally
        {
            if (in != null) {
            	try{
            		in.close();
            	}catch(IOException e) {
            	    	e.printStackTrace();
            	    	DeviceUtils.logException("ER2:" + e.getMessage(), e);
            	}
             }
        }
	    
      
          try {
        	  // More than topCount results are trimmed to the first topCount in output order, e.g.
        	  // 9 results with topCount 6 return rows 0 to 5.
        	  if (results.size() > topCount) {

		        	ArrayList topList = new ArrayList();
		        	
		        	for (int t=0;t<topCount;t++) {
		        		topList.add(results.get(t));
		        	}
		        	
		        	return topList;
        	  }
        	  
        	  return results;
        	  
	      }catch(Exception ex) {
	    	  DeviceUtils.logException(ex.getMessage(), ex);
	      }
        
        return results;
        
    }
	
}
