/*
 * Charts one running process live: its share of CPU time and its resident memory on two line
 * graphs, and its network receive and transmit rates together on a third. onCreate reads the
 * target's names and id from the launching intent's extras, maps installed-app uids to package
 * names and builds the graphs. onResume posts updateRunnable to updateHandler, and onPause removes
 * it along with messages 1, 201 and 202. refreshProcesses reads /proc/stat and /proc/<pid>/stat to
 * fill processList and the CPU counters, and updateGraphs turns the differences between successive
 * reads into plotted points, so CPU values need at least two refreshes before they can be
 * non-zero. Graph points are written to the saved instance state and read back, so a recreated
 * activity keeps its history.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.NetworkSample;
import com.torroren.ProcessProfilerP.data.TrafficCounters;
import com.torroren.ProcessProfilerP.data.SystemSnapshot;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the sampling state kept between ticks: the CPU counters and the traffic snapshots keep the
 * previous reading, so each tick can plot a difference rather than a running total.
 */
public final class RealTimeProcessChartActivity extends SherlockActivity
  {

    /**
     * Filled by refreshProcesses while holding its monitor, and scanned by updateGraphs; it is
     * created in onCreate, so neither method may run before that.
     */
    ProcessList processList;
    /**
     * Sum of the first seven /proc/stat cpu fields (busy plus idle) at the last read; zero means
     * no read yet, which keeps cpuTimeDelta from being set on the first call.
     */
    long totalCpuTime;
    /**
     * Growth of totalCpuTime between the last two reads and the denominator of the CPU percentage;
     * it stays zero until two reads have been taken, and while it is zero the plotted value is
     * zero.
     */
    long cpuTimeDelta;
    /**
     * Idle field at the last read and its growth between the last two reads, following the same
     * zero-means-unset rule as the total.
     */
    long idleCpuTime;
    long idleCpuTimeDelta;
    /**
     * Stopped and cleared both when the charted process disappears and on pause; stopRequested is
     * set in both paths.
     */
    ProcessResourceUpdater statsPoller;

  @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Allocates the 512-byte read buffer, the handler and the runnable before onCreate, passing
     * this activity to each; onResume, onPause and updateGraphs all act on these two objects.
     */
    public RealTimeProcessChartActivity(){
    	readBuffer = new byte[512];

    	updateHandler = new ChartHandler(RealTimeProcessChartActivity.this);
    	updateRunnable = new ChartRefreshTask(RealTimeProcessChartActivity.this);
    }

    private byte[] readBuffer;
    /**
     * Passed as the second argument to PrefsHelper.getIntPreference when refreshProcesses reads
     * the sort settings.
     */
    static final String tag = TaskProcessMgrActivity.class.getSimpleName();
    /**
     * Upper bound of the memory graph's y axis in megabytes, the same unit as
     * ProcessInfo.memoryMb; set to 300 in onCreate before the memory graph is configured.
     */
    long memoryAxisMax = 0;
    String processName;
    String processPackage;
    String packageName;
    int processId;
    Handler updateHandler;
    Runnable updateRunnable;
    /**
     * Maps each installed application's uid to its package name, with boxed Integer keys; built
     * once in onCreate and handed to every SystemSnapshot.
     */
    HashMap uidToPackage;

    private LineGraphView cpuGraph;
    /**
     * These lists keep every point added, while the series themselves hold at most 500 points
     * through appendData.
     */
    private List cpuPoints;
    private GraphViewSeries cpuSeries;

    private List memPoints;
    private GraphViewSeries memSeries;
    private LineGraphView memGraph;

    private List txPoints;
    private GraphViewSeries txSeries;

    private List rxPoints;
    private GraphViewSeries rxSeries;

    private LineGraphView netGraph;

    private AdView adView;

    /**
     * Static, so these totals are shared by every instance of the activity; rxDelta and txDelta
     * hold the device-wide byte growth between the last two snapshots.
     */
    private static long currentRxBytes = 0L;
	private static     long currentTxBytes = 0L;
	private static     long previousRxBytes = 0L;
	private static     long previousTxBytes = 0L;
	private static     long rxDelta = 0L;
	private static     long txDelta = 0L;
	/**
	 * The previous snapshot is kept so each tick can difference per-key counters; it is null until
	 * the second tick.
	 */
	SystemSnapshot previousSnapshot;
	SystemSnapshot currentSnapshot;

	/**
	 * Maps a package name to its latest NetworkSample; when several keys share a package, the one
	 * iterated last in a tick wins.
	 */
	HashMap trafficByPackage = new HashMap();
	  /**
	   * Reads the aggregate cpu line of /proc/stat and returns {busy, idle} in clock ticks, where
	   * busy sums the first seven fields except the fourth. For example "cpu 100 5 50 800 20 3 2"
	   * gives busy 180 and idle 800. Returns null if the first line is missing or is not the
	   * aggregate line, or if reading or parsing fails.
	   */
	  static long[] readCpuTimes()
	  {
	    java.io.BufferedReader statsText = null;
	    try
	    {
	      statsText = new java.io.BufferedReader(new java.io.InputStreamReader(new FileInputStream("/proc/stat")), 256);

	      // cpu line
	      String load = statsText.readLine();
	      if ((load != null) && load.startsWith("cpu "))
	      {
	        load = load.substring(3); // with leading space
	        load = load.trim();
	        int ct = 0;
	        java.util.StringTokenizer stok = new java.util.StringTokenizer(load);
	        long cpuTime = 0;
	        long idleTime = 0;
	        while (stok.hasMoreTokens())
	        {
	          ct++;
	          // Only the first seven fields are used; any later fields such as steal are ignored,
	          // and the fourth field is the idle count.
	          if (ct > 7)
	            break;
	          String itok = stok.nextToken();
	          if (ct == 4)
	          {
	            idleTime = Long.parseLong(itok);
	          }
	          else
	          {
	            cpuTime += Long.parseLong(itok);
	          }
	        }

	        return (new long[] { cpuTime, idleTime });
	      }
	    }
	    catch (Exception ex)
	    {
	      Log.e(RealTimeProcessChartActivity.class.getName(), ex.getLocalizedMessage(), ex);
	    }
	    finally
	    {
	      if (statsText != null)
	      {
	        try
	        {
	          statsText.close();
	        }
	        catch (IOException ioex)
	        {
	        	Log.e(RealTimeProcessChartActivity.class.getName(), ioex.getLocalizedMessage(), ioex);
	        }
	      }
	    }

	    // Reached when the first line is not the aggregate cpu line or when an exception was
	    // logged.
	    return null;
	  }

	  /**
	   * Rebuilds processList.processes from the running-app list, refreshing the CPU counters
	   * first so they and the per-process times come from the same tick. Each process's utime plus
	   * stime and its resident pages come from /proc/<pid>/stat, and the finished list is ordered
	   * by the stored sort settings.
	   */
	  public final void refreshProcesses()
	  {
	    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningList = am.getRunningAppProcesses();

	    // get overall cpu usage
	    long[] times = readCpuTimes();
	    // The total counts busy plus idle; a failed read yields zero.
	    long newTotalCpuTime = times == null ? 0L : times[0] + times[1];
	    // On the first call totalCpuTime is still zero, so the delta keeps its previous value
	    // (zero at first) instead of becoming the whole count since boot.
	    if (this.totalCpuTime != 0L)
	    {
	      this.cpuTimeDelta = (newTotalCpuTime - this.totalCpuTime);
	    }

	    this.totalCpuTime = newTotalCpuTime;

	    // Element 1 of the /proc/stat result, the idle field.
	    long newIdleCpuTime = times == null ? 0L : times[1];
	    if (this.idleCpuTime != 0L)
	    {
	      this.idleCpuTimeDelta = (newIdleCpuTime - this.idleCpuTime);
	    }
	    this.idleCpuTime = newIdleCpuTime;

	    // Holding the list's monitor means other code locking the same object never sees the list
	    // half cleared and refilled.
	    synchronized (this.processList)
	    {
	      this.processList.processes.clear();

	      if (runningList != null)
	      {
	        int len = runningList.size();
	        for (int i = 0; i < len; i++)
	        {
	          ActivityManager.RunningAppProcessInfo procInfo = runningList.get(i);
	          // checked comes from the exclusion preference, except that the media process is
	          // always unchecked.
	          boolean checked = PrefsHelper.isExcluded(procInfo.processName);

	          if (procInfo.processName.trim().equals("android.process.media"))
	          {
	            checked = false;
	          }

	          // An existing entry is reused and its last cpuTime is copied to prevCpuTime, which
	          // is what updateGraphs differences; updateGraphs plots zero whenever prevCpuTime is
	          // zero.
	          ProcessInfo pi = (ProcessInfo) this.processList.processMap.get(procInfo.processName);
	          if (pi == null)
	          {
	            pi = new ProcessInfo();
	            pi.runningInfo = procInfo;
	            pi.checked = checked;
	          }
	          else
	          {
	            pi.runningInfo = procInfo;
	            pi.checked = checked;
	            pi.prevCpuTime = pi.cpuTime;
	          }

	          // pid 0 is skipped: no stat file is read and the entry keeps its earlier figures.
	          if (procInfo.pid != 0)
	          {
	            InputStream memFis = null;

	            // Reuses the activity's 512-byte buffer for every file; each read is appended to
	            // bos until end of stream.
	            byte[] readBuffer = RealTimeProcessChartActivity.this.readBuffer;
	            try
	            {
	              memFis = new FileInputStream("/proc/" + pi.runningInfo.pid + "/stat");
	              ByteArrayOutputStream bos = new ByteArrayOutputStream();
	              while (true)
	              {
	                int readLen = memFis.read(readBuffer);
	                if (readLen != -1)
	                {
	                  bos.write(readBuffer, 0, readLen);
	                }
	                else
	                {
	                  // At end of stream the whole file is parsed once, and the loop always ends
	                  // through one of the breaks below.
	                  bos.close();

	                  String statFile = bos.toString();
	                  if (statFile != null)
	                  {
	                    statFile = statFile.trim();
	                    // The command name in /proc/<pid>/stat is wrapped in
	                    // parentheses and may itself contain ')', so the last one marks where the
	                    // numeric fields begin.
	                    int rpBrace = statFile.lastIndexOf(')');
	                    if (rpBrace != -1)
	                    {
	                      statFile = statFile.substring(rpBrace + 1).trim();
	                      // Tokens after ')' start at the state field, so index 11 is utime, 12 is
	                      // stime and 21 is rss (fields 14, 15 and 24 of the full line); the scan
	                      // stops once all three are found.
	                      StringTokenizer stk = new StringTokenizer(statFile);
	                      String utimeToken = null;
	                      String stimeToken = null;
	                      String rssToken = null;
	                      int pCount = 0;
	                      while ((stk.hasMoreTokens()) && ((utimeToken == null) || (stimeToken == null) || (rssToken == null)))
	                      {
	                        String token = stk.nextToken();
	                        if (pCount == 11)
	                        {
	                          utimeToken = token;
	                        }
	                        else if (pCount == 12)
	                        {
	                          stimeToken = token;
	                        }
	                        else if (pCount == 21)
	                        {
	                          rssToken = token;
	                        }

	                        pCount++;
	                      }

	                      if (utimeToken != null)
	                      {
	                        pi.cpuTime = Long.parseLong(utimeToken);
	                      }
	                      if (stimeToken != null)
	                      {
	                        pi.cpuTime += Long.parseLong(stimeToken);
	                      }

	                      if (rssToken != null)
	                      {
	                        // rss counts pages, and the text and MB figures assume 4 KiB pages:
	                        // 25600 pages is 104857600 bytes, so memoryMb is 100, while 300 pages
	                        // is 1228800 bytes and truncates to 1. If the count is unchanged and
	                        // text already exists, the break skips reformatting.
	                        long l = Long.parseLong(rssToken);
	                        if ((pi.residentPages == l) && (pi.memoryText != null))
	                          break;
	                        pi.residentPages = l;
	                        pi.memoryText = Formatter.formatFileSize(this, pi.residentPages * 4 * 1024);
	                        pi.memoryMb = (pi.residentPages * 4 * 1024 / 1048576);

	                      }
	                      break;
	                    }
	                    break;
	                  }
	                  break;
	                }
	              }
	            }
	            catch (Exception ex)
	            {
	              Log.e(RealTimeProcessChartActivity.class.getName(), ex.getLocalizedMessage(), ex);
	            }
	            finally
	            {
	              if (memFis != null)
	              {
	                try
	                {
	                  memFis.close();
	                }
	                catch (IOException ioex)
	                {
	                	Log.e(RealTimeProcessChartActivity.class.getName(), ioex.getLocalizedMessage(), ioex);
	                }
	              }
	            }

	          }

	          // Added even when the stat read failed, carrying whatever figures the entry already
	          // had.
	          this.processList.processes.add(pi);
	        }

	        // The sort defaults are type 3 and direction -1 when no preference is stored.
	        int sort_order_type = PrefsHelper.getIntPreference(this, tag, "sort_order_type", 3);
			int sort_direction = PrefsHelper.getIntPreference(this, tag, "sort_direction", -1);
			this.processList.sort(sort_order_type, sort_direction);
	      }
	    }
	  }

	  /**
	   * Plots one tick for the target process: CPU share and memory from data already in
	   * processList, and traffic from a new SystemSnapshot compared with the last one. If no entry
	   * in processList matches the target names, it cancels the pending refresh and polling
	   * instead of plotting.
	   */
	  final void updateGraphs(){
		//check whether the process is still running
			//if it is not, stop the updater
	        boolean processFound = false;
	        ProcessInfo procInfo = null;
	        int procsCount = processList.processes.size();
	        int i;
	        for (i=0; i < procsCount;i++){
	        	procInfo = (ProcessInfo) processList.processes.get(i);
	        	// The process matches by processPackage, packageName or processName, ignoring case,
	        	// against either the process name or its label. processPackage, processName and
	        	// packageName must all be non-null here or the comparison throws.
	        	if (   procInfo.runningInfo.processName.toLowerCase().equals(this.processPackage.toLowerCase())
	        			|| procInfo.runningInfo.processName.toLowerCase().equals(this.processName.toLowerCase())){
	        			 processFound = true;

	        		 break;
	        	}else if(procInfo.runningInfo.processName.toLowerCase().equals(packageName.toLowerCase())){
	        		processFound = true;
	        		break;
	        	}else
	        		 if (  procInfo.label != null
	        		&& (procInfo.label.toLowerCase().equals(processPackage.toLowerCase())
		        		|| procInfo.label.toLowerCase().equals(this.processName.toLowerCase()))){
		        			 processFound = true;

		        			 break;
	        	}
	        }



	        // Not found: clears the posted runnable and messages 1, 201 and 202 as onPause does,
	        // then stops statsPoller; an exception from stop is swallowed so that stopRequested is
	        // still set.
	        if (processFound == false){
	   		 updateHandler.removeCallbacks(updateRunnable);
	 	 		updateHandler.removeMessages(1);
	 	 		updateHandler.removeMessages(201);
				updateHandler.removeMessages(202);
				if (this.statsPoller != null){
		    		try{
		    			statsPoller.stop();
		    		}catch( Exception ex){
		    		}
		    		statsPoller.stopRequested = true;
		    		statsPoller = null;
		    	}
	     }else{
			// i still holds the index at which the search loop broke.
			procInfo = (ProcessInfo) processList.processes.get(i);
			String label = "";
			 if (procInfo.label == null){
		        	label = procInfo.runningInfo.processName;
		        }else{
		        	label = procInfo.label;
		        }

				// The CPU share is process ticks over total ticks between the last two reads: 30
				// process ticks against a total delta of 200 gives 100*30/200 = 15. Integer
				// division truncates, and the result is clamped to 0..100.
				long procCpuTime = procInfo.prevCpuTime == 0 ? 0 :  procInfo.cpuTime - procInfo.prevCpuTime;
				long plotValue = this.cpuTimeDelta == 0 ? 0L : (100 * procCpuTime / this.cpuTimeDelta);
				if (plotValue > 100){
	 				 plotValue = 100;
	 			 }
				if (plotValue < 0){
					plotValue = 0;
				}
				// For these two process names the value is halved after clamping, so 15 becomes 7.
				if (	procInfo.runningInfo.processName.toLowerCase().equals("com.torroren.processprofilerp")
						|| procInfo.runningInfo.processName.toLowerCase().equals("com.torroren.processprofiler")){
					plotValue=plotValue/2;
				}

			// x values are whole seconds since the epoch, so two ticks within the same second
			// share an x.
			long tick =  System.currentTimeMillis() / 1000;
			cpuPoints.add(new GraphViewData(tick, plotValue));
			// The last element of the copied array is the point just added; appendData scrolls to
			// the end and keeps at most 500 points.
			GraphViewData[] rec = new GraphViewData[cpuPoints.size()];
			this.cpuPoints.toArray(rec);
			this.cpuSeries.appendData(rec[cpuPoints.size()-1], true, 500);

			// Memory is plotted in whole megabytes taken from the last refresh.
			memPoints.add(new GraphViewData(tick, procInfo.memoryMb));
			rec = new GraphViewData[memPoints.size()];
			this.memPoints.toArray(rec);
			memSeries.appendData(rec[memPoints.size() - 1], true, 500);

			//traffic part

			HashMap systemPackages = this.uidToPackage;;

	        // Shifts the snapshots before taking a new one; on the first tick previousSnapshot
	        // becomes null.
	        this.previousSnapshot = currentSnapshot;

	        //Current System Snapshot
	        currentSnapshot = new SystemSnapshot(systemPackages);



	        // Device-wide totals go into the static fields, and the deltas are computed only once
	        // a previous snapshot exists.
	        currentRxBytes = currentSnapshot.totals.rxBytes;
	        currentTxBytes = currentSnapshot.totals.txBytes;


	        if (previousSnapshot != null){
	        	previousRxBytes = previousSnapshot.totals.rxBytes;
	        	previousTxBytes = previousSnapshot.totals.txBytes;
	        	rxDelta = currentSnapshot.totals.rxBytes - previousSnapshot.totals.rxBytes;
	        	txDelta = currentSnapshot.totals.txBytes - previousSnapshot.totals.txBytes;
	        }//if prev snapshot

	        // Only keys present in both snapshots are differenced; on the first tick no
	        // intersection is applied and every key finds prevStats null.
	        HashSet traffickedPidsSet = new HashSet(currentSnapshot.processStats.keySet());
	        long rxByteDelta;
	        long txByteDelta;
	        if (previousSnapshot != null)
	        {
	          traffickedPidsSet.retainAll(previousSnapshot.processStats.keySet());
	        }
	        for (Iterator iter = traffickedPidsSet.iterator(); iter.hasNext();)
	        {
	          Integer pid = (Integer) iter.next();

	          TrafficCounters currentStats = currentSnapshot.processStats.get(pid);
	          TrafficCounters prevStats = previousSnapshot == null ? null : previousSnapshot.processStats.get(pid);
	          long prevRxBytes, prevTxBytes;


	          if (prevStats == null)
	          {
	            // no previous sample: report no traffic
	            prevTxBytes = currentStats.txBytes;
	            prevRxBytes = currentStats.rxBytes;
	          }
	          else
	          {
	            prevTxBytes = prevStats.txBytes;
	            prevRxBytes = prevStats.rxBytes;
	          }
	          long newTxBytes = currentStats.txBytes;
	          long newRxBytes = currentStats.rxBytes;

	          // Byte growth is turned into KB by integer division, so 1500 bytes gives 1 and
	          // anything under 1024 gives 0.
	          rxByteDelta = newRxBytes - prevRxBytes;


	          txByteDelta = newTxBytes - prevTxBytes;

	          NetworkSample ns = new NetworkSample();
	          ns.setRxKb(rxByteDelta/1024);
	          ns.setTxKb(txByteDelta/1024);
	          ns.setUid(currentStats.uid);
	          // Entries are keyed by package name, the key read below, and persist from tick to tick.
	          trafficByPackage.put(currentStats.packageName,ns);
	        }


	    	// A point is plotted only when the target's packageName has a sample; otherwise the
	    	// net graph gets no point this tick.
	    	NetworkSample traffic = new NetworkSample();
	    	try{
	    		//----add snapshot---
	    		NetworkSample stats = (NetworkSample) trafficByPackage.get(packageName);
	    		if (stats != null){
	    			traffic.setRxKb(stats.getRxKb());
	    			traffic.setTxKb(stats.getTxKb());
	     			rxPoints.add(new GraphViewData(tick, stats.getRxKb()));
	     			rec = new GraphViewData[rxPoints.size()];
	     			this.rxPoints.toArray(rec);
	     			rxSeries.appendData(rec[rxPoints.size() - 1], true, 500);
	     			txPoints.add(new GraphViewData(tick, stats.getTxKb()));
	     			rec = new GraphViewData[txPoints.size()];
	     			this.txPoints.toArray(rec);
	     			txSeries.appendData(rec[txPoints.size() - 1], true, 500);
	    		}
	    	}catch(Exception ex){
				// A failure while plotting traffic is logged, and the CPU and memory points
				// already added for this tick remain.
				DeviceUtils.logException("Error in traffic snapshot2", ex);
				}
	     }

	  }

	  /**
	   * Reads the target from the intent, builds the uid map and configures the graphs; sampling
	   * does not start here but in onResume.
	   */
	  @Override
	  public final void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	          Intent actIntent = getIntent();
			Bundle parms = actIntent.getExtras();

		setContentView(R.layout.main_graph);

		memoryAxisMax = 300;

		// The intent must carry extras, or parms is null and this throws. packageName is read
		// but never defaulted.
		processName = parms.getString("process_name");
		processPackage = parms.getString("process_package");
		processId = parms.getInt("process_id");
		packageName = parms.getString("process_package2");
	          TextView txt = (TextView) findViewById(R.id.txtProcessName);
	          if (txt != null){
	            // processName falls back to processPackage only inside this branch, that is only
	            // when the layout has txtProcessName.
	            if (this.processName == null)
	            	this.processName = this.processPackage;

	            txt.setVisibility(View.VISIBLE);
	            txt.setText(getString(R.string.chartrealtimeprocess) + " (" + this.processName   + ")");
	            txt.setTextColor(Color.BLACK);
	              DeviceUtils.getChartSize(this);

	          }

	        // If two installed apps share a uid, the later one in the list overwrites the earlier.
	        this.uidToPackage = new HashMap();
			List<ApplicationInfo> packs = getPackageManager().getInstalledApplications(0);
			for (ApplicationInfo app : packs) {
				this.uidToPackage.put(app.uid, app.packageName);
			}



          // getActionBar returns the platform bar; any failure while configuring it is logged, and
          // the graphs are still built.
          try
          {
	          ActionBar bar = getActionBar();
	          bar.setDisplayHomeAsUpEnabled(true);
	  		bar.setDisplayUseLogoEnabled(false);
	  		bar.setTitle(R.string.chartrealtimeprocess);
	  		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
	  		bar.setDisplayShowTitleEnabled(true);
	  		bar.setIcon(new ColorDrawable(getResources().getColor(
					android.R.color.transparent)));
	  		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
          }catch (Exception ex ){

				DeviceUtils.logException(ex.getMessage(), ex);

          }


          this.cpuPoints = new ArrayList();
          this.memPoints = new ArrayList();
          this.txPoints = new ArrayList();
          this.rxPoints = new ArrayList();

	    this.processList = new ProcessList();

	    ((LinearLayout) findViewById(R.id.graphTemp)).setVisibility(View.GONE);
        	    ((LinearLayout) findViewById(R.id.graphVoltage)).setVisibility(View.GONE);
	    // In the limited version an ad is requested; otherwise the ad view is hidden. A failure in
	    // either branch does not stop the setup.
	    try
	    {
	      if (BigBrotherActivity.isLimitedVersion == true)
	      {
	        try{
	          this.adView = ((AdView)findViewById(R.id.adView));
	          this.adView.setBackgroundColor(getResources().getColor(R.color.black));
	        AdRequest adRequest = new AdRequest.Builder().build();
	        this.adView.loadAd(adRequest);
		  }catch (Exception ex ){

					DeviceUtils.logException("ad", ex);

		  }
	      }
	      else
	      {
	        this.adView = ((AdView)findViewById(R.id.adView));
	        if (this.adView != null){
	        	this.adView.setVisibility(View.GONE);
	        }
	      }
	    }
	    catch (Exception ex)
	    {
	    }

    	// The x component of the chart size is used as the label text size for all three graphs.
    	float textSize = DeviceUtils.getChartSize(this).x;

    	// init cpu graph
	    this.cpuSeries = new GraphViewSeries(getString(R.string.chartCpuUtilization),
	        new GraphViewSeries.GraphViewSeriesStyle(Color.BLUE, 2),
	        new GraphViewData[] { new GraphViewData(0.0D, 0.0D) });

	    this.cpuGraph = new RealTimeChartCpuGraph(this,this, getString(R.string.chartCpuUtilization));

	    this.cpuGraph.addSeries(this.cpuSeries);

	    this.cpuGraph.setScalable(true);
	    // The viewport spans 250 x units, about 250 seconds with second-based x values; the y axis
	    // is fixed at 0..100 percent.
	    this.cpuGraph.setViewPort(00, 250);
	    this.cpuGraph.setScrollable(true);
	    this.cpuGraph.setManualYAxisBounds(100, 0);
	    this.cpuGraph.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
	    this.cpuGraph.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.gray4));
	    this.cpuGraph.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));

	    this.cpuGraph.getGraphViewStyle().setTextSize(textSize);
	    this.cpuGraph.setScrollContainer(true);
	    this.cpuGraph.setScrollbarFadingEnabled(true);

	    final android.widget.LinearLayout layout = (android.widget.LinearLayout) findViewById(R.id.graphLevel);
	    layout.setWillNotDraw(false);

	    layout.addView(this.cpuGraph);

	    //init memory graph
	    this.memSeries = new GraphViewSeries(getString(R.string.chartMemoryUsed),
	        new GraphViewSeries.GraphViewSeriesStyle(Color.RED, 2),
	        new GraphViewData[] { new GraphViewData(0.0D, 0.0D) });

	    this.memGraph = new RealTimeChartMemGraph(this,this, getString(R.string.chartMemoryUsed));
	    this.memGraph.addSeries(this.memSeries);

	    this.memGraph.setScalable(true);
	    this.memGraph.setViewPort(00, 250);
	    this.memGraph.setScrollable(true);
	    // The memory y axis is fixed at 0..memoryAxisMax, that is 0..300 MB.
	    this.memGraph.setManualYAxisBounds(memoryAxisMax, 0);
	    this.memGraph.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
	    this.memGraph.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.gray4));
	    this.memGraph.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
	    this.memGraph.getGraphViewStyle().setTextSize(textSize);
	    this.memGraph.setScrollContainer(true);
	    this.memGraph.setScrollbarFadingEnabled(true);

	    final android.widget.LinearLayout memLayout = (android.widget.LinearLayout) findViewById(R.id.graphMem);
	    memLayout.setWillNotDraw(false);
	    memLayout.addView(this.memGraph);


	    this.rxSeries = new GraphViewSeries("RX",  new GraphViewSeries.GraphViewSeriesStyle(Color.BLUE, 2),   new GraphViewData[] { new GraphViewData(0.0D, 0.0D) });
	    this.txSeries = new GraphViewSeries("TX",  new GraphViewSeries.GraphViewSeriesStyle(Color.BLACK, 2),   new GraphViewData[] { new GraphViewData(0.0D, 0.0D) });


	    // RX and TX share one graph with a legend; its viewport starts at 10, and its y axis gets
	    // no manual bounds.
	    this.netGraph = new RealTimeChartNetGraph(this,this,getString(R.string.chartNetUtilization));
	    this.netGraph.setShowLegend(true);


	    this.netGraph.addSeries(this.rxSeries);
	   this.netGraph.addSeries(this.txSeries);



	      this.netGraph.setScalable(true);
	      this.netGraph.setViewPort(10, 250);
	      this.netGraph.setScrollable(true);
	      this.netGraph.getGraphViewStyle().setGridColor(getResources().getColor(R.color.light_grey));
	      this.netGraph.getGraphViewStyle().setHorizontalLabelsColor(getResources().getColor(R.color.gray4));
	      this.netGraph.getGraphViewStyle().setVerticalLabelsColor(getResources().getColor(R.color.darker_green));
	      this.netGraph.getGraphViewStyle().setTextSize(textSize);


	      final android.widget.LinearLayout netLayout = (android.widget.LinearLayout) findViewById(R.id.graphNet);
	      netLayout.setWillNotDraw(false);
	      netLayout.addView(this.netGraph);

	    this.netGraph.setScrollContainer(true);
	    this.netGraph.setScrollbarFadingEnabled(true);
	  }

	  /**
	   * Clears the process list and releases the ad view before the platform teardown.
	   */
	  @Override
	  public final void onDestroy()
	  {
	    this.processList.clear();

	    if (this.adView != null)
	        this.adView.destroy();

	    super.onDestroy();
	  }

	  /**
	   * Every item, home or not, goes back, and the superclass result is still returned.
	   */
	  @Override
	  public final boolean onOptionsItemSelected(MenuItem item)
	  {
	   int id= item.getItemId();

	    switch (id)
	    {
	    case android.R.id.home:
	    default:
	   		super.onBackPressed();
	    }
	    return super.onOptionsItemSelected(item);
	  }

	  /**
	   * Stops the refresh cycle by removing the posted runnable and messages 1, 201 and 202, and
	   * flags statsPoller to stop; onResume restarts the cycle by posting updateRunnable again.
	   */
	  @Override
	  public final void onPause()
	  {
	    this.updateHandler.removeCallbacks(this.updateRunnable);
	    this.updateHandler.removeMessages(1);
	    this.updateHandler.removeMessages(201);
		this.updateHandler.removeMessages(202);
	       if (this.statsPoller != null)
	        {
	            this.statsPoller.stopRequested = true;
	            this.statsPoller = null;
	        }
	       if (this.adView != null)
	         this.adView.pause();

	    super.onPause();
	  }

	  /**
	   * Runs after onCreate, so all four series exist. Each saved x array needs a y array at least
	   * as long under its paired key, and a missing x key leaves that series with its seed point.
	   */
	  @Override
	  protected final void onRestoreInstanceState(Bundle savedInstanceState)
	    {
	      super.onRestoreInstanceState(savedInstanceState);
	      if ((savedInstanceState != null) && (savedInstanceState
	        .getDoubleArray("graphCPUxValues") != null))
	      {
	        double[] arrXValues = savedInstanceState
	          .getDoubleArray("graphCPUxValues");
	        double[] arrYValues = savedInstanceState
	          .getDoubleArray("graphCPUyValues");

	        GraphViewDataInterface[] gvdData = new GraphViewDataInterface[arrXValues.length];
	        for (int i = 0; i < arrXValues.length; i++)
	        {
	          gvdData[i] = new GraphViewData(arrXValues[i], arrYValues[i]);
	        }
	        this.cpuSeries.resetData(gvdData);

	      }

	      if ((savedInstanceState != null) && (savedInstanceState
		        .getDoubleArray("graphMemxValues") != null))
		      {
		        double[] arrXValues = savedInstanceState
		          .getDoubleArray("graphMemxValues");
		        double[] arrYValues = savedInstanceState
		          .getDoubleArray("graphMemyValues");

		        GraphViewDataInterface[] gvdData = new GraphViewDataInterface[arrXValues.length];
		        for (int i = 0; i < arrXValues.length; i++)
		        {
		          gvdData[i] = new GraphViewData(arrXValues[i], arrYValues[i]);
		        }
		        this.memSeries.resetData(gvdData);
		      }

	      if ((savedInstanceState != null) && (savedInstanceState
		        .getDoubleArray("graphNetRXxValues") != null))
		      {
		        double[] arrXValues = savedInstanceState
		          .getDoubleArray("graphNetRXxValues");
		        double[] arrYValues = savedInstanceState
		          .getDoubleArray("graphNetRXyValues");

		        GraphViewDataInterface[] gvdData = new GraphViewDataInterface[arrXValues.length];
		        for (int i = 0; i < arrXValues.length; i++)
		        {
		          gvdData[i] = new GraphViewData(arrXValues[i], arrYValues[i]);
		        }
		        this.rxSeries.resetData(gvdData);
		      }

	      if ((savedInstanceState != null) && (savedInstanceState
		        .getDoubleArray("graphNetTXxValues") != null))
		      {
		        double[] arrXValues = savedInstanceState
		          .getDoubleArray("graphNetTXxValues");
		        double[] arrYValues = savedInstanceState
		          .getDoubleArray("graphNetTXyValues");

		        GraphViewDataInterface[] gvdData = new GraphViewDataInterface[arrXValues.length];
		        for (int i = 0; i < arrXValues.length; i++)
		        {
		          gvdData[i] = new GraphViewData(arrXValues[i], arrYValues[i]);
		        }
		        this.txSeries.resetData(gvdData);
		      }

	    }

	  /**
	   * Posting the runnable starts the refresh cycle that onPause removes.
	   */
	  @Override
	  public final void onResume()
	  {
	    super.onResume();

	    if (this.adView != null)
	      this.adView.resume();

	    updateHandler.post(updateRunnable);
	  }

	  /**
	   * Flattens each series into parallel x and y double arrays under the keys
	   * onRestoreInstanceState reads; only the series, at most 500 points each, are saved, not the
	   * point lists.
	   */
	  @Override
	  final protected void onSaveInstanceState(Bundle outState)
	    {
	      double[] arrXValues;
	      double[] arrYValues;

	      GraphViewDataInterface[] gvd = this.cpuSeries.getValues();
	      arrXValues = new double[gvd.length];
	      arrYValues = new double[gvd.length];
	      for (int i = 0; i < gvd.length; i++)
	      {
	        arrXValues[i] = gvd[i].getX();
	        arrYValues[i] = gvd[i].getY();
	      }
	      outState.putDoubleArray("graphCPUxValues", arrXValues);
	      outState.putDoubleArray("graphCPUyValues", arrYValues);

		   gvd = this.rxSeries.getValues();
		      arrXValues = new double[gvd.length];
		      arrYValues = new double[gvd.length];
		      for (int i = 0; i < gvd.length; i++)
		      {
		        arrXValues[i] = gvd[i].getX();
		        arrYValues[i] = gvd[i].getY();
		      }
		      outState.putDoubleArray("graphNetRXxValues", arrXValues);
		      outState.putDoubleArray("graphNetRXyValues", arrYValues);

		      gvd = this.memSeries.getValues();
		      arrXValues = new double[gvd.length];
		      arrYValues = new double[gvd.length];
		      for (int i = 0; i < gvd.length; i++)
		      {
		        arrXValues[i] = gvd[i].getX();
		        arrYValues[i] = gvd[i].getY();
		      }
		      outState.putDoubleArray("graphMemxValues", arrXValues);
		      outState.putDoubleArray("graphMemyValues", arrYValues);

		      gvd = this.txSeries.getValues();
		      arrXValues = new double[gvd.length];
		      arrYValues = new double[gvd.length];
		      for (int i = 0; i < gvd.length; i++)
		      {
		        arrXValues[i] = gvd[i].getX();
		        arrYValues[i] = gvd[i].getY();
		      }
		      outState.putDoubleArray("graphNetTXxValues", arrXValues);
		      outState.putDoubleArray("graphNetTXyValues", arrYValues);

	      super.onSaveInstanceState(outState);
	    }
}
