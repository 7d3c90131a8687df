/*
 * Runs a background thread that repeatedly executes top once, locates the PID, user, name, memory
 * and CPU columns from its header, and turns each later process line into a sample row. go()
 * fetches system services and starts the thread; run() loops until keepSampling is false, sorting
 * each batch by CPU, handing it to DeviceUtils and sleeping sampleIntervalMs. Before each top run,
 * updateDeltas takes a traffic snapshot and fills pkgToUsage with per-package kilobytes, which
 * matching rows pick up. Static flags carry the thread's state to other code, and logAndStop ends
 * the loop on incompatible output.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.SystemInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Metric sampling.
 * Pull process data, user, cpu, and memory using the top shell command.
 */

public final class ProcessSampler extends Thread {
	static ArrayList history = new ArrayList();   //list for all history
	/**
	 * Pause between top runs, applied after each batch is stored; 5000 means one run every five
	 * seconds plus parse time.
	 */
	public static int sampleIntervalMs=5000; //5 seconds default
	/**
	 * Caps non-empty lines read per top run: reading stops once lineNo+3 reaches this, so 180
	 * allows 177 lines.
	 */
	public static int maxSamples=180; //180 default
	public static boolean started=false;
	public static boolean finished=false;
	/**
	 * Volatile so a false written by logAndStop from another thread is seen by both read loops of
	 * run().
	 */
	public static volatile boolean keepSampling=true; //Setting this to false will stop the sampling thread
	/**
	 * Rows whose parsed CPU percent is below this are dropped, checked before the cap at 100; 0
	 * keeps every parsed row.
	 */
	public int minCpuPercent=0;
	ActivityManager am =null;
	List apps = null;
	List installedApps = null;
	PackageManager pm=null;
	private long lastRxKb=0;
	private long lastTxKb=0;
	Context ctx=null;
	private String devInfo="";
	
	//Snapshot 1 is the old snapshot
	com.torroren.ProcessProfilerP.data.SystemSnapshot s1, s2;
	/**
	 * Resets the static maxSamples and started, and sets phase to 0, which makes run() load the
	 * installed-app UID map and take traffic snapshots.
	 */
	public ProcessSampler(Context mainCtx){
		ctx=mainCtx;
		maxSamples=180;
		started=false;
		samplerThread=this;
		phase=0;
	}
	
	
	/**
	 * Device-wide byte totals of the latest snapshots; the deltas stay 0 until a second snapshot
	 * exists, e.g. totals of 5000 then 9096 give 4096.
	 */
	private static long currentTotalTx=0;//Absolute value
	private static long currentTotalRx=0;
	private static long previousTotalTx=0;//Absolute value
	private static long previousTotalRx=0;
	private static long txDelta=0;//Delta
	private static long rxDelta=0;
	
	//Calculate KB sent and received per process between samples
	private void updateDeltas(HashMap uidToPackage){
		// Only keys present in both snapshots get a usage entry; on the first call every key of s2
		// gets one, with zero traffic.
		s1=s2;
		s2=new com.torroren.ProcessProfilerP.data.SystemSnapshot(uidToPackage);
		
		
		currentTotalTx=s2.totals.txBytes;
		currentTotalRx=s2.totals.rxBytes;
		

		if(s1!=null){
			previousTotalTx=s1.totals.txBytes;
			previousTotalRx=s1.totals.rxBytes;
			txDelta=s2.totals.txBytes-s1.totals.txBytes;
			rxDelta=s2.totals.rxBytes-s1.totals.rxBytes;
		}
		
		
		Set procKey=s2.processStats.keySet();
		
		//cpk is the set of process keys in the current snapshot
		HashSet cpk=new HashSet(procKey);
		if(s1!=null){
			cpk.retainAll(s1.processStats.keySet());  //now cpk will be the intersection
		}
		
		Iterator x=cpk.iterator();
		while (x.hasNext()) {
					Integer item=(Integer)x.next();
	
					com.torroren.ProcessProfilerP.data.TrafficCounters current=(com.torroren.ProcessProfilerP.data.TrafficCounters)s2.processStats.get(item);
					com.torroren.ProcessProfilerP.data.TrafficCounters previous;
					if(s1==null)previous=null;
					else
					 previous=(com.torroren.ProcessProfilerP.data.TrafficCounters)s1.processStats.get(item);
					
					
					long txBytesSent=0;
					long rxBytesSent=0;
					
					if(previous==null){
						//No previous sample, keep zero values
					}
					else{
						// Differences of cumulative counters; 2047 bytes becomes 1 KB below
						// because integer division truncates.
						txBytesSent=current.txBytes-previous.txBytes;
						rxBytesSent=current.rxBytes-previous.rxBytes;
					}
					// Each entry replaces any older one for the same package; pkgToUsage is only
					// recreated at the start of run(), so packages missing from this snapshot keep
					// their last values.
					com.torroren.ProcessProfilerP.data.NetworkSample pu=new com.torroren.ProcessProfilerP.data.NetworkSample();
					pu.setRxKb(rxBytesSent/1024);//KB!
					pu.setTxKb(txBytesSent/1024);//KB!
					pu.setName(current.packageName);
					//Use package name as key
					this.pkgToUsage.put(current.packageName,pu);
			
			
		}
		
	}
	
	
	/**
	 * Log the message and stop sampling
	 */
	public static void logAndStop(String msg){
		// Clearing keepSampling ends both read loops in run() at their next check; clearing
		// started lets a later go() try to start the thread again.
		Log.d(BigBrotherActivity.logTag,msg);
		ProcessSampler.keepSampling=false;
		started=false;
	}
	ArrayList<com.torroren.ProcessProfilerP.data.SampleRow> queue=new ArrayList<com.torroren.ProcessProfilerP.data.SampleRow>();
	/**
	 * Rows collected during one top run; run() sorts, stores and clears it before sleeping.
	 */
	ArrayList results=new ArrayList();
	/**
	 * Starts the sampling thread unless sampling is already running
	 */
	public final void go(){
		// Set even when sampling is already running, in which case nothing else happens.
		requested=true;
		if(!started){
			
			Log.d("TASK","MANUAL");
			// Fetched on the caller's thread before start(), because run() needs pm for app
			// labels.
			am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			apps = am.getRunningAppProcesses();
			pm=ctx.getPackageManager();
			lastTxKb=TrafficStats.getTotalTxBytes()/1024;
			lastRxKb=TrafficStats.getTotalRxBytes()/1024;
			
			
			
			started=true;
			// Set before the thread starts, so a logAndStop made before run() begins still stops it.
			keepSampling=true;
			this.sample=true;
			
			// Thread.start throws IllegalThreadStateException if this thread was started before,
			// e.g. after logAndStop cleared started; it is swallowed so go() returns normally.
			try{
				this.start();
			}
			catch (Exception e) {
				//Already has been started
			}
			
		}
	}
	boolean sample=false;
	Thread samplerThread=new Thread();
	private int phase=0;
	/**
	 * Package name to NetworkSample for the last traffic interval, filled by updateDeltas and read
	 * for each new row.
	 */
	HashMap pkgToUsage=new HashMap();
	boolean requested=false;
	@Override
	public final void run(){
		
		started=true;
		finished=false;
		String cmd="busybox top -b -n 1 ";
		
		
		
		
		//Fall back to plain top when busybox is missing or not enabled
		if(
				!SystemInfo.hasBusybox()
				|| !BigBrotherActivity.busyBoxCheck){
			cmd="top -n 1 ";
		}
		
		
		pkgToUsage=new HashMap();
		
		BufferedReader in=null; 
		//Set once a %CPU column has been seen, kept across runs
		boolean cpuSearched=false;
		
		//Get a static snapshot of all the installed application UIDs.
		
		HashMap uidToPackage=new HashMap();
		// The installed-app UID map is built once per thread start and reused by every snapshot.
		if (phase==0){
			List<ApplicationInfo> list = ctx.getPackageManager().getInstalledApplications(0);
			
			
			for (ApplicationInfo applicationInfo : list) {
			    uidToPackage.put(applicationInfo.uid,applicationInfo.packageName);
			    
			}
		}
		
		while (keepSampling==true) {
			
			Process cpuCall=null;
			try {
				String headerLine="";
				cpuCall=Runtime.getRuntime().exec(cmd);
				in=new BufferedReader(new InputStreamReader(cpuCall.getInputStream()));
				//Processes already seen in this run, keyed by user
				Map topList=new HashMap();
					
				ColumnIndex cindx=new ColumnIndex();
				int headerFieldsFound=0;
				try{
					// A snapshot failure is only logged, so this run's rows are stored without
					// traffic figures.
					if(phase==0)
					updateDeltas(uidToPackage);
					
				}
				catch (Exception ee) {
					DeviceUtils.logException("Error in traffic snapshot",ee);
					
					
				}
				int pidRow=0;
				int uidRow=0;
				int nameRow=0;
				int vszRow=0;
				boolean hasCPUAlign=false;
				boolean hasCPUPercent=false;
				
				String line=null;
				SimpleDateFormat sdf=new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());
				
				String sampleTime=sdf.format(Long.valueOf(System.currentTimeMillis()));
				//Number of non-empty lines read in this run
				int lineNo=0;

				while((line=in.readLine())!=null&&keepSampling==true){
					
					if (line.length()==0)
					{
						continue;
					}
					
					
					// Any line containing PID counts as a header: its columns are indexed and it
					// never becomes a row.
					int pidPos=line.indexOf("PID");
					
					boolean hasHeader=((pidPos>0)||pidPos==0);
					if(hasHeader){
						
						String[] headerTokens=line.split("\\s+");
						headerTokens=headerTokens.clone();
						
						//Find the column of each metric in the header
						for(int i=0;i<headerTokens.length&&headerTokens[i]!=null;i++){
							
							// This test stands outside the else-if chain, so the chain still
							// examines the same token; a header with both CPU forms keeps the
							// later column.
							if(headerTokens[i].startsWith("CPU%")) {
								
								cindx.cpuColumn=i;
								headerFieldsFound++;
								hasCPUAlign=true;
								
							}
							if(headerTokens[i].startsWith("%CPU")) {
								cindx.cpuColumn=i;
								headerFieldsFound++;
								hasCPUPercent=true;
								cpuSearched=true;
							}
							else if(headerTokens[i].startsWith("PID")){
								cindx.pidColumn=i;
								headerFieldsFound++;
								pidRow=1;
							}
							else if(headerTokens[i].startsWith("USER")||headerTokens[i].startsWith("UID")){
								cindx.userColumn=i;
								headerFieldsFound++;
								uidRow=1;
							}
							else if(headerTokens[i].startsWith("Name")||headerTokens[i].startsWith("COMMAND")){
								cindx.nameColumn=i;
								headerFieldsFound++;
								nameRow=1;
							}
							else if(headerTokens[i].startsWith("RSS")||headerTokens[i].startsWith("VSZ")){
								cindx.memColumn=i;
								headerFieldsFound++;
								vszRow=1;
							}
							
							
							
						}
						
						headerLine=line;
						
						
					}
					
					
					// Lines with lineNo 0 to 2 pass unchecked, leaving room for top's summary
					// lines; from lineNo 3 the header must have matched at least five fields.
					if((headerFieldsFound<5)&&lineNo>=3){
						DeviceUtils.appendLog("ERROR:Possible incompatible 1 command:\n"+line+"\r\n"+SystemInfo.buildReport(ctx)+"\r\n"+headerLine);
						logAndStop("ERROR:Possible incompatible 1 command:\n"+line+"\r\n"+SystemInfo.buildReport(ctx)+"\r\n"+headerLine);
						return;
					}
					else if (lineNo<3){
						//keep reading...
					}
					else if(pidRow==0){
						DeviceUtils.appendLog("Failed to find PID."+headerFieldsFound+" "+line+"\n\n");
						logAndStop("Failed to find PID."+headerFieldsFound+" "+line+"\n\n");
						return;
					}
					else if (uidRow==0){
						DeviceUtils.appendLog("Failed to find USER."+headerFieldsFound+" "+line+"\n\n");
						logAndStop("Failed to find USER."+headerFieldsFound+" "+line+"\n\n");
						return;
					}
					else if(nameRow==0){
						DeviceUtils.appendLog("Failed to find COMMAND."+headerFieldsFound+" "+line+"\n\n");
						logAndStop("Failed to find COMMAND."+headerFieldsFound+" "+line+"\n\n");
						// The toast is handed to the main thread, whose Looper a Toast needs.
						CaptureSampler.showToast(ctx, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Maple Softworks to help troubleshoot.");
						return;
					}
					else if (vszRow==0){
						DeviceUtils.appendLog("Failed to find VSZ."+headerFieldsFound+" "+line+"\n\n");
						logAndStop("Failed to find VSZ."+headerFieldsFound+" "+line+"\n\n");
						CaptureSampler.showToast(ctx, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Maple Softworks to help troubleshoot.");
						return;
					}
					else if (!hasCPUPercent&&!hasCPUAlign){
						DeviceUtils.appendLog("Failed to find CPU."+headerFieldsFound+" "+line+"\n\n");
						logAndStop("Failed to find CPU."+headerFieldsFound+" "+line+"\n\n");
						CaptureSampler.showToast(ctx, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Maple Softworks to help troubleshoot.");
						return;
					}
					else {
						try{
							// A NumberFormatException from any Integer.valueOf below skips only
							// this line, after logging it.
							int offset=line.indexOf("PID");
							//Header lines carry no process data
							if(!(offset>0||offset==0)){
								ProcessSample ps=new ProcessSample(lineNo+" "+line,cindx,cpuSearched,headerLine);
								String user=ps.getUser();
								if(user!=null&&user.length()>0){
									ProcessSample seen=(ProcessSample) topList.get(user);
									
									//Accumulate ps objects for same processes
									if(seen!=null){
										ps.accumulate(seen);
	
									}
									else{
				
										// The filter sees the uncapped value, so with
										// minCpuPercent 50 a row at 120 passes and is stored as
										// 100.
										if(Integer.valueOf(ps.getCpuPercent())>=minCpuPercent){
											
											if(!ps.getUser().equals("top")){
												
												String memoryKb=ps.getMemoryKb();
												String cpuPercent=ps.getCpuPercent();
												
												int rcpuPercent=Integer.valueOf(cpuPercent);
												
												//Cap the cpu percent at 100
												if(rcpuPercent>100){
													rcpuPercent=100;
												}
												//Scale down the profiler's own usage
												if(ps.getUser().equals("com.torroren.ProcessProfilerP")){
													// Integer division: 30 becomes 10, 2 becomes 0.
													rcpuPercent/=3;
												}
												
												com.torroren.ProcessProfilerP.data.SampleRow pr=new com.torroren.ProcessProfilerP.data.SampleRow();
												pr.processName = ps.getProcessName();
												
												pr.sampleTime = sampleTime;
												pr.memoryKb=Integer.valueOf(memoryKb);
												pr.cpuPercent=Integer.valueOf(rcpuPercent);
												pr.pid=(Integer.valueOf(ps.getPid()));
												
												String appLabel=null;
												try {
													// Users the PackageManager cannot resolve fall back
													// to the raw user string as the label.
													appLabel = pm.getApplicationLabel(pm.getApplicationInfo(ps.getUser(), PackageManager.GET_META_DATA)).toString();
												} catch (Exception e4) {
													
													appLabel=ps.getUser();
												}
												// A user such as a.b:svc gets the label a.b, the
												// part before the colon; a colon at index 0 is not
												// split.
												if(user.indexOf(":")>0){
													pr.appLabel = user.split(":")[0];
												}
												else{
													pr.appLabel = appLabel;
												}
												pr.packageName = ps.getUser();
												pr.deviceInfo=devInfo;
												
												com.torroren.ProcessProfilerP.data.NetworkSample pu=new com.torroren.ProcessProfilerP.data.NetworkSample();
												pu.setDeviceInfo(devInfo);
												pu.setName(appLabel);
												
												try{
													 // Matches only when the user column holds the
													 // package name that updateDeltas stored.
													 com.torroren.ProcessProfilerP.data.NetworkSample usage=(com.torroren.ProcessProfilerP.data.NetworkSample) pkgToUsage.get(ps.getUser());
													
													if(usage!=null){
														pu.setRxKb(usage.getRxKb());
														pu.setTxKb(usage.getTxKb());
														//Accumulate the rx and tx sent
														pr.trafficKb=usage.getRxKb()+usage.getTxKb();
													}
												}
												catch(Exception eee){
													DeviceUtils.logException("Error in traffic snapshot2",eee);
													
												}
												
												
												results.add(pr);
												
												this.sample=false;
											}
										}
									}
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							DeviceUtils.appendLog("ER1:"+e.getMessage()+"\n\n"+line);
						}
					}
					// Counts headers and failed lines too, but not empty ones, which continue
					// above.
					lineNo++;
					
					//Stop reading once the line limit is reached
					if (lineNo+3>=maxSamples) 
					{
						break;
					}
				}
				
			}catch (Exception eat) {
				eat.printStackTrace();
				DeviceUtils.appendLog(eat.getMessage());
				
			}
			finally {
				// Runs on every path, including the early returns after logAndStop.
				if(in!=null){
					try {
						in.close();
					} catch (IOException e2) {
						e2.printStackTrace();
						DeviceUtils.logException("ER2:"+e2.getMessage(), e2);
						
						
					}
				}
				// ends top and closes its other streams, also when reading stopped early
				if(cpuCall!=null){
					cpuCall.destroy();
				}
			}
			
			sample=true;
			try {
				//Sort the results by CPU, highest first
				Collections.sort(this.results, new com.torroren.ProcessProfilerP.CpuSortComparator(this));
				
				// Rows reach DeviceUtils highest CPU first; clearing afterwards keeps each batch
				// separate.
				DeviceUtils.writeCpuSamples(this.results);
				results.clear();
				
				// An interrupt during this sleep lands in the catch, which ends the thread like a
				// storage failure.
				Thread.sleep(ProcessSampler.sampleIntervalMs);
			} catch (Exception e) {
				DeviceUtils.logException("Unable to store realtime info to sdcard",e);
				ProcessSampler.finished=true;
				break;
			}
		}
		// Reached when keepSampling turns false or after a failed store.
		finished=true;
		
		return;
	}
	
}
