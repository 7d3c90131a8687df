/*
 * Records per-process CPU, memory and network samples, plus battery readings, into a database
 * session. startCapture opens the session row and starts this thread. run then repeatedly executes
 * top, finds column positions from the header line, and builds SampleRow, NetworkSample and
 * BatteryRecord entries for rows at or above the CPU threshold, writing them through
 * ProfilerDatabase. A fixed-rate Timer ends the session after captureIntervalMin minutes.
 * stopCapture, abortCapture and flushAndStop end the thread through the static running and
 * capturing flags and by interrupting it. Progress and state changes reach CPULoggerService as
 * numeric commands sent through sendAction.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.NetworkSample;
import com.torroren.ProcessProfilerP.data.BatteryRecord;
import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.TrafficCounters;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.torroren.ProcessProfilerP.data.SystemSnapshot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

/**
 * Capture thread: each loop pass runs top once, turns qualifying rows into records, writes them in
 * batches, then sleeps. The static flags are shared with the service and the UI.
 */
public final class CaptureSampler extends Thread  {
	
	/**
	 * Set when run begins, on the capture thread. checkAutoStop measures elapsed time from here,
	 * not from the startCapture call.
	 */
	public static long startTime = 0;
	/**
	 * Overwritten with defaultMaxPoints by startCapture. It bounds how many non-blank top lines
	 * each pass reads.
	 */
	public static int rowLimit = 10;
	static ArrayList entries = new ArrayList();
	/**
	 * Static, so it is shared by every sampler instance. startCapture refuses to start while it is
	 * true, and every stop path clears it.
	 */
	public static boolean capturing = false;
	/**
	 * Cleared when run starts and set when its loop exits normally.
	 */
	public static boolean finished = false;
	/**
	 * Checked by the sampling loop and by each top line read. checkAutoStop also needs it set
	 * before reporting the remaining time.
	 */
	public static boolean running = true;
	ActivityManager activityManager = null;
	List runningProcesses = null;
	List cachedProcesses = null;
	PackageManager packageManager = null;

	
	private long totalRxKb = 0;
	private long totalTxKb = 0;
	/**
	 * Device-wide byte totals from the latest two snapshots and their difference, written by
	 * computeTrafficDeltas. On the first call no previous snapshot exists, so the previous totals
	 * and deltas keep their earlier values.
	 */
	private static long currentTxBytes;
	private static long currentRxBytes;
	private static long previousTxBytes;
	private static long previousRxBytes;
	private static long txDelta;
	private static long rxDelta;

	Context context=null;
	CPULoggerService service;
	/**
	 * The session's start time as formatted text. It is the key used to start, end or delete the
	 * set and to tag every record of the session.
	 */
	String sessionStamp = "";
	/**
	 * Reset to true after every pass, so each pass adds one battery record with its first
	 * qualifying row.
	 */
	boolean firstSample = false;
	/**
	 * Replaced by this thread in the constructor, so interrupting it interrupts the sampler
	 * itself.
	 */
	Thread worker = new Thread();

	ArrayList extraRecords = new ArrayList();
	/**
	 * Pending rows that go into a single insertSamples call. processRecords and summaryRecords
	 * grow together, one entry per qualifying row.
	 */
	ArrayList processRecords = new ArrayList();
	ArrayList batteryRecords = new ArrayList();
	ArrayList summaryRecords = new ArrayList();
	ArrayList spareRecords = new ArrayList();

	/**
	 * Qualifying rows added since the last write, compared against sampleBatchSize.
	 */
	int pendingCount = 0;
	/**
	 * Runs CaptureAutoStopTask. It is cancelled on every stop path.
	 */
	private Timer refreshTimer;
	SystemSnapshot previousSnapshot;
	SystemSnapshot currentSnapshot;
	/**
	 * Filled by computeTrafficDeltas and read by package name when rows are built. A fresh map is
	 * made at the start of each run.
	 */
	HashMap<String,NetworkSample> summaryByPackage = new HashMap<String,NetworkSample>();
	public CaptureSampler(Context c,CPULoggerService serv){
	    context=c;
		service=serv;
		// Resetting the static flag lets startCapture go ahead on a newly built sampler.
		capturing = false;
		// Pointing worker at this thread lets the stop paths interrupt the sampling thread, which
		// breaks it out of its sleep in run().
		worker=this;
		DeviceUtils.logMessage("**STA:CAP");
	}

	/**
	 * Any failure is logged and swallowed, so a service error never ends the capture thread or the
	 * timer thread that called it.
	 */
	final void sendAction(int aCommand,long aDelay) {
		
		try{
			if(service==null){
				
				// When no service was passed in, the static service instance is adopted and kept
				// for later calls.
				service = CPULoggerService.instance;
				// If the static instance is also null, this call throws and the catch below logs
				// it.
				service.handleCommand(aCommand, aDelay);
			
			}else{
				service.handleCommand(aCommand, aDelay);
			}
			
		}catch(Exception e){
			DeviceUtils.logException("ER4:" + e.getMessage() + " MSG_ACTION:" + aCommand + " text:" + null, e);
			e.printStackTrace();
				
		}

	}

	/** Shows the message from the main thread, whose Looper a Toast needs. */
	static void showToast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	// Ends the session once the configured capture time has elapsed,
	// otherwise reports the remaining seconds to the service.
	static void checkAutoStop(CaptureSampler sampler) {
		long elapsed = System.currentTimeMillis() - startTime;
		long remaining = BigBrotherActivity.captureIntervalMin * 1000 * 60 - elapsed;
		if (remaining <= 0) {
			String sessionKey = sampler.sessionStamp;
			sampler.stopCapture();
			DeviceUtils.logMessage("normal stop timer:0");
			String endTime = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault()).format(Long.valueOf(System.currentTimeMillis()));
			// Each database use in this class calls getInstance with the context before the static
			// open and write calls.
			ProfilerDatabase.getInstance(sampler.context);
			try {
				ProfilerDatabase.openWritable();
				ProfilerDatabase.updateSetEnd(sampler.sessionStamp, endTime, System.currentTimeMillis());
				// Forcing remaining to 0 keeps the remaining-time report below from firing after
				// the session has ended, even if the end-time update failed.
				remaining = 0;
			} catch (Exception e) {
				DeviceUtils.logException(e.getMessage(), e);
				remaining = 0;
			}
		}
		if (running && remaining > 0) {
			try {
				// Whole seconds are reported, so 7500 ms sends 7.
				sampler.sendAction(8, remaining / 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	    /**
	     * Stores per-process traffic in KB since the previous snapshot into summaryByPackage,
	     * keyed by package name. Only uids present in both snapshots are kept. On the first call
	     * every current uid is kept with zero traffic.
	     */
	    private void computeTrafficDeltas(HashMap<Integer,String> idMap)
	    {
	    	// Snapshots rotate once per call, so each delta covers the time between two
	    	// consecutive passes of run.
	    	previousSnapshot = currentSnapshot;
	   
	    	currentSnapshot = new SystemSnapshot(idMap);
		    currentTxBytes = currentSnapshot.totals.txBytes;
		    currentRxBytes = currentSnapshot.totals.rxBytes;
		 
		    
		    if ( previousSnapshot != null ) {
				    previousTxBytes = previousSnapshot.totals.txBytes;
				    previousRxBytes = previousSnapshot.totals.rxBytes;
				    
				    txDelta = currentSnapshot.totals.txBytes - previousSnapshot.totals.txBytes;
				    rxDelta = currentSnapshot.totals.rxBytes - previousSnapshot.totals.rxBytes;
				
		    }
		    Set<Integer> currentKeys = currentSnapshot.processStats.keySet();
		    // A copy is needed because retainAll on the map's own key set view would remove
		    // entries from currentSnapshot.processStats.
		    Set<Integer> matchingKeys = new HashSet<Integer>(currentKeys);
		    if(previousSnapshot!=null){
		    	matchingKeys.retainAll(previousSnapshot.processStats.keySet());
		    }

		 
		    for (Iterator iter = matchingKeys.iterator(); iter.hasNext();)
		    {
		        Integer uid = (Integer) iter.next();
		        TrafficCounters currentStat = (TrafficCounters) currentSnapshot.processStats.get(uid);
		        TrafficCounters previousStat = (previousSnapshot == null ? null : (TrafficCounters) previousSnapshot.processStats.get(uid));
		        long txDelta;
		        long rxDelta;
		        // With the keys intersected, this branch is reached on the first call, when there
		        // is no previous snapshot.
		        if (previousStat == null)
		        {
		                txDelta = 0;
		                rxDelta = 0;
		        }
		        else
		        {
		                txDelta = currentStat.txBytes - previousStat.txBytes;
		                rxDelta = currentStat.rxBytes - previousStat.rxBytes;

		        }

		        NetworkSample summary = new NetworkSample();
		        // Integer division truncates, so 1500 bytes becomes 1 KB and anything under 1024
		        // bytes becomes 0.
		        long rxKb = rxDelta/1024;
		        long txKb = txDelta/1024;	
		        summary.setRxKb(rxKb);
		        summary.setTxKb(txKb);
				summary.setName(currentStat.packageName);
		        summaryByPackage.put(currentStat.packageName, summary);

		    }
	    }
		/**
		 * Unlike stopCapture, this also deletes the current session's set, so an aborted session
		 * leaves no partial data.
		 */
		private void abortCapture(){
			
			try {
				
				worker.interrupt();
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			try {
				if(refreshTimer!=null){
					refreshTimer.cancel();
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			running = false;
			ProfilerDatabase.getInstance(context);
			try {
				
				ProfilerDatabase.openWritable();
				ProfilerDatabase.deleteSet(sessionStamp);
				
				ProfilerDatabase.deleteInvalidSets();
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			capturing = false;
			stopCapture();
		}
		/**
		 * running is cleared, so the run loop exits at its next check. Command 30 is sent to the
		 * service only from here, not from flushAndStop.
		 */
		final void stopCapture() {
			try {
				
				worker.interrupt();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			running = false;
			
			try {
				if(refreshTimer!=null){
					refreshTimer.cancel();
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			Log.d(BigBrotherActivity.logTag,"CPULogger CAPTURE Thread is STOPPED");
			running = false;
			capturing = false;
			// Marks the service as not ready alongside the capture flags.
			CPULoggerService.ready = false;
			sendAction(30,0);
		
		}
		/**
		 * Writes any pending records before stopping, then stops without notifying the service.
		 */
		public final void flushAndStop() {
			if(processRecords.size() > 0 || summaryRecords.size() > 0 || batteryRecords.size() > 0){
				// Pending records are written only when pendingCount is positive. Otherwise the
				// lists are left as they are.
				if(pendingCount>0){
					try {
						ProfilerDatabase.getInstance(context);
						ProfilerDatabase.openWritable();
						
						ProfilerDatabase.insertSamples(processRecords, summaryRecords, batteryRecords, extraRecords);
						ProfilerDatabase.deleteInvalidSets();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					processRecords.clear();
					summaryRecords.clear();
					batteryRecords.clear();
					extraRecords.clear();
					pendingCount =0;
				}
			}
			try {
				
				ProfilerDatabase.getInstance(context);
				ProfilerDatabase.openWritable();
				ProfilerDatabase.deleteInvalidSets();
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			try {
				
				worker.interrupt();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if(refreshTimer!=null){
					refreshTimer.cancel();
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			Log.d(BigBrotherActivity.logTag,"CPULogger CAPTURE Thread is STOPPED");
			running = false;
			capturing = false;
			CPULoggerService.ready = false;
		}
		/**
		 * The order of steps is: build the session stamp, open the set row, send command 31, set
		 * capturing, then start the thread. Unknown source codes leave the source text empty. Code
		 * 3, for example, stores "SCHEDULED".
		 */
		public final void startCapture(int aSource) {

			// The guard matters because a Thread can be started only once. A second start() throws
			// IllegalThreadStateException, which the catch below swallows.
			if(!capturing){
				String source = "";
				if(aSource==20){
					source = "CPU";
				}else if(aSource==21){
					source = "TEMP";
				}else if(aSource==4){
					source = "MANUAL";
				}else if(aSource==3){
					source = "SCHEDULED";
				}
				
				// Snapshot mode overrides whatever source the numeric code mapped to.
				if(BigBrotherActivity.snapshotMode == BigBrotherActivity.snapshotOnValue){
					source = "SNAPSHOT";
				}
			
				DeviceUtils.logMessage("Start:"+aSource);
				Log.d("TASK",source);

				Calendar cal = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());
				sessionStamp = dateFormat.format(cal.getTime())+"";
				activityManager = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
				runningProcesses = activityManager.getRunningAppProcesses();
				packageManager = context.getPackageManager();
				int maxGraphPoints = BigBrotherActivity.defaultMaxPoints;
				// rowLimit caps how many top lines each sample reads (see the break at the end of
				// the line loop).
				rowLimit = maxGraphPoints;

				// Device-wide totals at session start, truncated to whole KB.
				totalTxKb = (TrafficStats.getTotalTxBytes()/1024);
				totalRxKb = (TrafficStats.getTotalRxBytes()/1024);
				ProfilerDatabase.getInstance(context);
				// This is outside any try block, so a database failure here goes back to the
				// caller before capturing is set, and a later call can retry.
				ProfilerDatabase.openWritable();

				try {
					Calendar cal2 = Calendar.getInstance();
					SimpleDateFormat dateFormat2 = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());
					// The end time starts equal to the start time. checkAutoStop or the snapshot
					// path later write the real end through updateSetEnd.
					String sessionEnd = dateFormat2.format(cal2.getTime())+"";
					
					
					ProfilerDatabase.startSet(sessionStamp, sessionEnd, source, System.currentTimeMillis());
					
				} catch (Exception e) {
					
					e.printStackTrace();
					DeviceUtils.logException("ER3:" + e.getMessage(), e);
				}

				firstSample = true;
				Log.d(BigBrotherActivity.logTag,"CPULogger Capture Thread is STARTED:" + BigBrotherActivity.autoStopMs);
				sendAction(31, 0);
				capturing = true;
				try {
					start();
				} catch (Exception e) {
					
				}

			}

		}
	@Override
	public final void run() {
		startTime = System.currentTimeMillis();
		capturing = true;
		// start the periodic timer task
		try {
			if(refreshTimer!=null){
				refreshTimer.cancel();
			}
			refreshTimer = null;
			refreshTimer = new Timer();
			// The fixed-rate task runs every 2 s from time 0, independently of this thread's own
			// sampling interval.
			refreshTimer.scheduleAtFixedRate(new CaptureAutoStopTask(this), 0, 2000);
			
		} catch (Exception e1) {
			
			e1.printStackTrace();
		}
		
		
		running = true;
		finished = false;
		summaryByPackage = new HashMap<String,NetworkSample>();
		String topCommand = "top -n 1 ";
		// The -b flag runs busybox top in batch mode, which prints plain text instead of redrawing
		// the screen.
		if(SystemInfo.hasBusybox() && BigBrotherActivity.busyBoxCheck){
			topCommand = "busybox top -b -n 1 ";
			
		}
		pendingCount = 0;
		HashMap<Integer,String> idMap = new HashMap<Integer,String>();
		// Maps uid to package name for the traffic snapshots. When several packages share a uid,
		// the last one listed wins.
		List<ApplicationInfo> packages =  context.getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo x: packages) {
			idMap.put(x.uid,x.packageName);
		}
		// set once a "%CPU" header has been seen, kept for all later samples
		boolean percentColumn = false;
		BufferedReader reader = null;
		
		while(running){
			long dateSample = startTime;
			// open database

			try{
				// The database is opened on every pass, so a failure in one pass is logged and the
				// next pass tries again.
				ProfilerDatabase.getInstance(context);
				ProfilerDatabase.openWritable();
			}catch(Exception e){
				DeviceUtils.logException(e.getMessage(), e);
			}

			Process topProcess = null;
			try
			{
				// capture top output
				topProcess = Runtime.getRuntime().exec(topCommand);
				reader = new BufferedReader(
						new InputStreamReader(topProcess.getInputStream()));

				String line = "";
				HashMap<String,ProcessSample> topResult = new HashMap<String,ProcessSample>();
				boolean pidFound = false;
				boolean userFound = false;
				boolean cmdFound = false;
				boolean rsFound = false;
				boolean percentFound = false;
				boolean cpuFound = false;


				// Built fresh on each pass, so the header is located again every time. Only
				// percentColumn survives between passes.
				ColumnIndex colIndex = new ColumnIndex();
				// Counts non-blank lines only, because blank lines continue before the increment.
				int lineNo = 0;
				// Counts rule matches, not distinct columns. A header that has both USER and UID
				// counts twice, so 5 can be reached while a column is still missing. The
				// per-column checks below catch that case.
				int headerFieldsFound = 0;
				try {
					// Runs before any row is read, so summaryByPackage holds this pass's figures
					// when the rows look it up.
					computeTrafficDeltas(idMap);
				} catch (Exception e) {
					DeviceUtils.logException("Error in traffic snapshot", e);
				}
				// One timestamp is shared by every process row of this pass.
				String sampleDate = new SimpleDateFormat(ProfilerDatabase.dateFormat,Locale.getDefault()).format(System.currentTimeMillis());
				// Holds the most recent header line, which is passed to each ProcessSample.
				String prevLine = "";

				lineloop:
				while ( (line = reader.readLine()) != null && running) {

					if (line.length() == 0) continue;
					
					// Any line containing "PID" is treated as a header. Its column positions are
					// recorded, and the line is later kept as prevLine for ProcessSample.
					if (line.indexOf("PID") > 0 || line.indexOf("PID") == 0) {
						// If the header has leading spaces, split gives an empty first element,
						// and every recorded index counts it.
						String[] words = line.split("\\s+").clone();
						// get column indexes of header field names, we need these for later samples
						loop:
						for ( int i=0; i<words.length; i++ ){
							if ( words[i] == null ){
								break loop;
							}

							// Both "CPU%" and "%CPU" headers set cpuColumn. Only "%CPU" sets
							// percentColumn, which then stays true for every later pass of this
							// run.
							if ( words[i].startsWith("CPU%") ){
								
								colIndex.cpuColumn = i;
								headerFieldsFound++;
								cpuFound = true;
							}
							if ( words[i].startsWith("%CPU") ){
								colIndex.cpuColumn = i;
								headerFieldsFound++;
								percentColumn = true;
								percentFound = true;
							} else if ( words[i].startsWith("PID") ){
								colIndex.pidColumn = i;
								headerFieldsFound++;
								pidFound = true;
							} else if ( words[i].startsWith("USER") || words[i].startsWith("UID")){
								colIndex.userColumn = i;
								headerFieldsFound++;
								userFound = true;
							} else if ( words[i].startsWith("Name") || words[i].startsWith("COMMAND") ){
								colIndex.nameColumn = i;
								headerFieldsFound++;
								cmdFound = true;
							} else if ( words[i].startsWith("RSS") || words[i].startsWith("VSZ")){
								colIndex.memColumn = i;
								headerFieldsFound++;
								rsFound = true;
							}
						}
						prevLine = line;
					}

					// The first three non-blank lines are not checked, since top prints summary
					// lines before the header. From the fourth line on, a missing column aborts
					// the capture, deletes the session's data and ends the thread.
					if (headerFieldsFound < 5 && lineNo >= 3) {
						DeviceUtils.appendLog("ERROR:Possible incompatible 1 command:\n" + line + "\r\n" + SystemInfo.buildReport(context) + "\r\n" + prevLine);
						abortCapture();
						showToast(context, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Northwind Labs to help troubleshoot.");
						return;

					} else if (lineNo >= 3 && !pidFound) {
						DeviceUtils.appendLog("Failed to find PID." + headerFieldsFound + " " + line+"\n\n");
						abortCapture();
						showToast(context, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Northwind Labs to help troubleshoot.");
						return;

					} else if (lineNo >= 3 && !userFound) {
						DeviceUtils.appendLog("Failed to find USER." + headerFieldsFound + " " + line+"\n\n");
						abortCapture();
						showToast(context, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Northwind Labs to help troubleshoot.");
						return;

					} else if (lineNo >= 3 && !cmdFound) {
						DeviceUtils.appendLog("Failed to find COMMAND." + headerFieldsFound + " " + line+"\n\n");
						abortCapture();
						showToast(context, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Northwind Labs to help troubleshoot.");
						return;

					} else if (lineNo >= 3 && !rsFound) {
						DeviceUtils.appendLog("Failed to find VSZ." + headerFieldsFound + " " + line+"\n\n");
						abortCapture();
						showToast(context, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Northwind Labs to help troubleshoot.");
						return;

					} else if (lineNo >= 3 && ( !percentFound  && !cpuFound)) {
						DeviceUtils.appendLog("Failed to find CPU." + headerFieldsFound + " " + line+"\n\n");
						abortCapture();
						showToast(context, "Unable to extract CPU metrics from your device, are you running a custom ROM?.\n\nPlease go to settings to send the log file to Northwind Labs to help troubleshoot.");
						return;

					} else if (lineNo >= 3) {

						try
						{
							// header lines carry no process data
							if (line.indexOf("PID") < 0) { 
							
								String pkgName = "";
								
								SampleRow sampleRecord = null;
								// Each row is parsed using the column positions and the header
								// line from this pass.
								ProcessSample s = new ProcessSample(lineNo + " " + line, colIndex, percentColumn, prevLine);
								String user = s.getUser();
								
								// Rows with no user value produce no record.
								if ( user != null && user.length() > 0 ) {
									if (topResult.containsKey(user) ){
										// we've already seen this one, merge it into the new sample
										ProcessSample sample = topResult.get(user);
										s.accumulate(sample);
									}
									else{
										String cpuText = s.getCpuPercent();
										String processName = s.getProcessName();
										// the process's package: its name up to any ":suffix"
										String packageName = processName.split(":")[0];
										// The row is kept only when the CPU text is an integer at
										// or above cpuThreshold, and not for top itself.
										// Non-numeric text throws, and the catch below logs that
										// line and moves on to the next one.
										if ( Integer.valueOf(cpuText) >= BigBrotherActivity.cpuThreshold && !processName.equals("top")) {
											String mem = s.getMemoryKb();
											
											// cap CPU% at 100
											int cpuNumValue = Integer.valueOf(cpuText);
											
											if(cpuNumValue>100){
												cpuNumValue = 100;
											}
											
											// reduce overhead of big bro
											if(packageName.startsWith("com.torroren.ProcessProfiler") || packageName.startsWith("com.cpumonitor.easy")){
												// Integer division by 3, for example 50 becomes 16.
												cpuNumValue = cpuNumValue/3;
											}
										
											// create new sample record
											sampleRecord = new  SampleRow();
											sampleRecord.processName = processName;
											sampleRecord.sampleTime = sampleDate;
											// If the memory or pid text is not an integer, the
											// parse throws before pendingCount is raised. The row
											// is then dropped and its line is logged by the catch
											// below.
											sampleRecord.memoryKb = Integer.valueOf(mem);
											sampleRecord.cpuPercent = Integer.valueOf(cpuNumValue);
											sampleRecord.pid = Integer.valueOf(s.getPid());
											ApplicationInfo ai;
											try{
												// If the package
												// is not installed, the label lookup throws and the
												// package name is used instead.
												ai = packageManager.getApplicationInfo( packageName, PackageManager.GET_META_DATA );
												pkgName = packageManager.getApplicationLabel(ai).toString();
											}catch (Exception e) {
												pkgName = packageName;
												
											}
											// A colon at position 0 does not count, so such a name
											// keeps the looked-up label.
											int pos = processName.indexOf(":");
											if(pos>0){
												// A name such as "pkg:remote" becomes "pkgremote".
												// Any parts after the second colon-separated part
												// are dropped.
												String[] pkgNameArray = processName.split(":");
												
												sampleRecord.appLabel = pkgNameArray[0]+pkgNameArray[1];
											}else{
												sampleRecord.appLabel = pkgName;
											}
											sampleRecord.packageName = packageName;
											sampleRecord.userName = user;
											sampleRecord.setName = this.sessionStamp;

											// The summary is named by the app label, while the
											// traffic lookup below uses the package name.
											NetworkSample summary = new NetworkSample();
											summary.setSessionStamp(sessionStamp);
											summary.setName(pkgName);

											try {
												// Traffic is looked up by package name, the key of
												// computeTrafficDeltas's map. A lookup that finds
												// nothing leaves the summary at its defaults.
												NetworkSample networkProcess = summaryByPackage.get(packageName);
												if(networkProcess!=null){
													summary.setRxKb(networkProcess.getRxKb());
													summary.setTxKb(networkProcess.getTxKb());
												}
											} catch (Exception e) {
												DeviceUtils.logException("Error in traffic snapshot2", e);
											}
										
											// Counts process rows only. Battery rows are added
											// alongside them and never counted.
											pendingCount++;
											
											// Only the first qualifying row of each pass adds a
											// battery record. firstSample is set true again after
											// every pass, so each sample gets exactly one battery
											// row.
											if(firstSample){
												// A null receiver only returns the last sticky
												// battery broadcast, without registering anything.
												// Missing extras default to 0.
												Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
												int  temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
												int  voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
												int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
												
												BatteryRecord batteryRecord = new BatteryRecord();
												Calendar cal = Calendar.getInstance();
												DateFormat dateFormat = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());
												String timeFrame = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
												batteryRecord.setSetName(this.sessionStamp);
												batteryRecord.setLevel(level);
												batteryRecord.setVoltage(voltage);
												batteryRecord.setTemperature(temperature);
												batteryRecord.setDateTime(timeFrame);

												processRecords.add(sampleRecord);
												summaryRecords.add(summary);
												batteryRecords.add(batteryRecord);
												
												// Records are written in batches of sampleBatchSize
												// rows. The lists are cleared after every write, so
												// nothing is inserted twice.
												if(pendingCount>=BigBrotherActivity.sampleBatchSize){
													
													ProfilerDatabase.insertSamples(processRecords, summaryRecords, batteryRecords, extraRecords);
													processRecords.clear();
													summaryRecords.clear();
													batteryRecords.clear();
													extraRecords.clear();
													pendingCount = 0;
											
												}
													firstSample = false;
											}else{
												// Later rows of the same pass add process and
												// summary entries only.
												processRecords.add(sampleRecord);
												summaryRecords.add(summary);
												
												if(pendingCount>=BigBrotherActivity.sampleBatchSize){
													
													ProfilerDatabase.insertSamples(processRecords, summaryRecords, batteryRecords, extraRecords);
													processRecords.clear();
													summaryRecords.clear();
													batteryRecords.clear();
													extraRecords.clear();
													pendingCount = 0;
											
												}
											}

										}// end if
									}

								}// end if
							}
						}catch (Exception e) {
							// Errors on one row are logged with that line, and reading continues
							// with the next line.
							e.printStackTrace();
							DeviceUtils.appendLog("ER1:" + e.getMessage() + "\n\n" + line);
						}
					}

					lineNo++;
					// Stops reading after rowLimit - 3 non-blank lines. With rowLimit 10, lines 0
					// to 6 are read, and only lines 3 to 6 can contain process rows.
					if (lineNo + 3 >= rowLimit)
						break lineloop;
					
				}// end while
					
				// if we have values in array - save them
				if((processRecords.size() > 0 || summaryRecords.size() > 0 || batteryRecords.size() > 0)){
					if(pendingCount > 0){
						try {
							ProfilerDatabase.insertSamples(processRecords, summaryRecords, batteryRecords, extraRecords);
							
						} catch (Exception e) {
							
							e.printStackTrace();
						}
						processRecords.clear();
						summaryRecords.clear();
						batteryRecords.clear();
						extraRecords.clear();
						pendingCount = 0;
				
					}
					
				}
				
				// In snapshot mode a single pass is taken. The session is then stopped and its end
				// time is recorded.
				if(BigBrotherActivity.snapshotMode == BigBrotherActivity.snapshotOnValue){
					
					String sessionKey = sessionStamp;
					// Running this on the capture thread clears running and interrupts it, so the
					// loop ends after this pass.
					stopCapture();
					DeviceUtils.logMessage("snapshot stop");
					DateFormat dateFormat = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.getDefault());
					String sampleDateTime = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
					
					ProfilerDatabase.getInstance(context);
					try {
						ProfilerDatabase.openWritable();
						ProfilerDatabase.updateSetEnd(sessionStamp, sampleDateTime, System.currentTimeMillis());
						
					} catch (Exception e) {
						DeviceUtils.logException(e.getMessage(), e);
			
					}

				}

			} catch (Exception e)
			{
				e.printStackTrace();
				DeviceUtils.logException(e.getMessage(), e);
			} finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					} catch (IOException e)
					{
						e.printStackTrace();
						DeviceUtils.logException("ER2:"+e.getMessage(), e);
					}
				}
				// ends top and closes its other streams, also when reading stopped early
				if (topProcess != null)
					topProcess.destroy();
			}

			// Sent after every pass, including passes that failed.
			sendAction(13, 0);
			firstSample = true;
			// wait before taking the next sample
			try {
				// An interrupt from stopCapture or abortCapture ends the loop here, without
				// waiting for the running flag to be checked.
				Thread.sleep(BigBrotherActivity.recordingTimeMs);
			} catch (InterruptedException e) {
				break;
				
			}
			

		}
		// The abort paths return from inside the loop and never reach this line, so finished stays
		// false after an abort.
		finished = true;
	}

}
