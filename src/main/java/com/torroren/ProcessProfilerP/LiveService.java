/*
 * Background service that samples CPU load per core, overall CPU, CPU frequency, used memory and
 * network traffic once per poll, appending points to static lists that graph screens can read.
 * onCreate allocates the lists and schedules LiveServicePollRunnable on a private HandlerThread
 * one second later. onStartCommand reschedules the poll, and onDestroy cancels it and quits the
 * worker looper. collectSample keeps every list the same length by trimming all of them together
 * once the first core list passes maxSamples.
 */
package com.torroren.ProcessProfilerP;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import com.torroren.ProcessProfilerP.data.CoreLoad;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.jjoe64.graphview.GraphView.GraphViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This service gathers the real-time data used for the live graphs
 *
 */
public class LiveService extends Service {
	private static boolean running = false ;
	private static ProcessSampler sampler = null ;
	/**
	 * Once the first core list holds more than 4500 points, each sample removes one point per
	 * list, so every list stays at 4500.
	 */
	static int maxSamples=4500 ;
	private static int counter = 0 ;
	/**
	 * One synchronized list per processor reported when the service is created, so threads that
	 * add and read points do not interleave on a list.
	 */
	public static List[] cpuCoreData ;
	public static List frequencyData ;
	public static List cpuData ;
	public static List txData ;
	public static List rxData ;
	/** Used memory in MB. */
	public static List memValues ;
	static ArrayList clients = new ArrayList() ;
	int intervalMs = 1000;
	ArrayList cpuSamples = new ArrayList() ;
	int cpuIndex = 0 ;

	/**
	 * Clients bind through this messenger, and LiveServiceHandler receives their messages.
	 */
	final Messenger messenger = new Messenger(new LiveServiceHandler());
	
	/**
	 * Totals from the previous sample, used to compute per-sample traffic deltas.
	 */
	long lastRxBytes = 0 ;
	long lastTxBytes = 0  ;

	@Override public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
		
		
	/** Polls on its own thread: a sample sleeps while it reads /proc/stat twice. */
	final Handler handler = new Handler(startWorker());

	/**
	 * Starts a dedicated thread and returns its looper, so the poll's blocking reads stay off the
	 * main thread.
	 */
	private static Looper startWorker() {
		HandlerThread worker = new HandlerThread("LiveService");
		worker.start();
		return worker.getLooper();
	}

	private final Handler h = new Handler();
	
	int sampleCount = 0 ;
	Intent lastIntent = null ;
	

	/* ************************************
	 * SERVICE POLL RUNNABLE
	 * ************************************/
	private Runnable pollRunnable = new LiveServicePollRunnable(this) ;


	int txDelta = 0 ;
	int rxDelta = 0 ;
	int tick = 0 ;
	long lastTime = 0 ;
	long startTime = 0 ;
	
	com.torroren.ProcessProfilerP.data.SystemInfo cpuMonitor = new com.torroren.ProcessProfilerP.data.SystemInfo() ;
	/**
	 * Cleared after the first sample, which records zero traffic because there is no previous
	 * total to subtract.
	 */
	boolean firstSample = true ;


	/**
	 * Takes one sample of the core loads, CPU, frequency and network data
	 * and drops the oldest sample once the limit is passed.
	 */
	static void collectSample(LiveService service) {
		try {
			com.torroren.ProcessProfilerP.data.SystemInfo info = new com.torroren.ProcessProfilerP.data.SystemInfo() ;
			// Timestamps are whole seconds since the epoch, shared by every point in this sample.
			long now = System.currentTimeMillis() / 1000L ;
			int cpu = com.torroren.ProcessProfilerP.data.SystemInfo.getCpuUsage() ;
			// Totals are converted to KB before subtracting, so the deltas are in KB; for example,
			// 2048 KB now and 2000 KB before gives 48.
			int txKb = (int) (TrafficStats.getTotalTxBytes() / 1024) ;
			int rxKb = (int) (TrafficStats.getTotalRxBytes() / 1024) ;
			service.txDelta = (int) (txKb - service.lastTxBytes) ;
			service.rxDelta = (int) (rxKb - service.lastRxBytes) ;
			service.lastTxBytes = txKb ;
			service.lastRxBytes = rxKb ;
			try {
				ArrayList coreLoads = info.getCpuCoreUsages() ;
				if (coreLoads != null) {
					// Entries from index 1 onward go to core lists 0, 1 and so on, and entry 0 is
					// not stored; a four-entry result fills lists 0 to 2.
					for (int core = 1; core < coreLoads.size(); core++) {
						CoreLoad coreLoad = (CoreLoad) coreLoads.get(core) ;
						cpuCoreData[core - 1].add(new GraphViewData(now, coreLoad.load)) ;
						Log.d("LS", "cpu") ;
					}
				}
			} catch (Exception e) {
				throw e ;
			}
			int frequency = com.torroren.ProcessProfilerP.data.SystemInfo.getCurrentCpuFreq() ;
			Log.d("LS", "freq") ;
			frequencyData.add(new GraphViewData(now, frequency)) ;
			cpuData.add(new GraphViewData(now, cpu)) ;
			memValues.add(new GraphViewData(now, com.torroren.ProcessProfilerP.data.SystemInfo.getTotalMemoryMb(service) - com.torroren.ProcessProfilerP.data.SystemInfo.getAvailMemoryMb(service))) ;
			if (service.firstSample) {
				// the first delta is not meaningful, so record zero traffic
				service.firstSample = false ;
				rxData.add(new GraphViewData(now, 0.0)) ;
				txData.add(new GraphViewData(now, 0.0)) ;
			} else {
				rxData.add(new GraphViewData(now, service.rxDelta)) ;
				txData.add(new GraphViewData(now, service.txDelta)) ;
			}
			Log.d("LS", "net") ;
			// The first core list is the size check for every list, because all of them grow
			// together on each successful sample.
			if (cpuCoreData[0].size() > maxSamples) {
				frequencyData.remove(0) ;
				cpuData.remove(0) ;
				memValues.remove(0) ;
				rxData.remove(0) ;
				txData.remove(0) ;
				for (int core = 0; core < cpuCoreData.length; core++) {
					cpuCoreData[core].remove(0) ;
				}
			}
			return ;
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e) ;
			e.printStackTrace() ;
			// After logging, the exception is rethrown so the caller sees the failure.
			throw e ;
		}
	}

	
	
	public void onCreate() {
		super.onCreate();
		// Marks the shared static flag before the lists are built and polling is scheduled.
		this.running = true ;

			// The number of core lists is fixed here from the processor count and is not resized
			// later.
			int cores = Runtime.getRuntime().availableProcessors();
			
	        cpuCoreData = new List[cores];
	        for (int i=0;i<cores;i++) {
	        	try {
	        		cpuCoreData[i] = Collections.synchronizedList(new ArrayList()) ;
	        	} catch (Exception xe1) {
	        		xe1.printStackTrace() ;
	        	}
	        }
	        frequencyData = Collections.synchronizedList(new ArrayList()) ;
		

		cpuData = Collections.synchronizedList(new ArrayList()) ;
		txData = Collections.synchronizedList(new ArrayList()) ;
		rxData = Collections.synchronizedList(new ArrayList()) ;
		memValues = Collections.synchronizedList(new ArrayList()) ;
		

		// Seeds the previous totals; the first sample's delta is replaced by zero anyway.
		lastTxBytes = TrafficStats.getTotalTxBytes();
		lastRxBytes = TrafficStats.getTotalRxBytes() ;
		
		// Clears any pending poll first so only one is scheduled, one second after creation.
		handler.removeCallbacks(pollRunnable);		
		handler.postDelayed(pollRunnable, 1000);
	}

	public void onDestroy() {
		running = false;
		handler.removeCallbacks(pollRunnable);		
		// Quitting the worker looper ends its thread, so no poll can run after destruction.
		handler.getLooper().quit();
		try {
			this.stopSelf() ;
			Log.d("LIVESERVICE", "THE SERVICE IS NO MORE") ;
		} catch (Exception e) {
		}
		super.onDestroy();
	}



	/**
	 * Each start call replaces any pending poll with one that runs one second later, and
	 * START_STICKY asks the system to recreate the service if it is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(pollRunnable);		
		handler.postDelayed(pollRunnable, 1000);
		lastIntent = intent ;
		return Service.START_STICKY;
	}
}
