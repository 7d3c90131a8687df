/*
 * Keeps a set of background workers running inside a bound Android service, relays their status to
 * bound clients through Messengers, and shows an ongoing notification. onCreate posts the
 * notification, schedules alarms, builds the capture sampler, starts the battery logger and, when
 * their preferences are true, the scheduler and process monitor, and arms a repeating
 * RestartServicesTask. restartServices uses each worker's static running flag to bring back
 * stopped workers. handleCommand turns numeric codes into captures, client messages or alarm
 * rescheduling. The client list and worker references are static, so every instance and thread
 * sees them; onDestroy clears serviceRunning under the same lock restartServices holds, then stops
 * everything.
 */
package com.torroren.ProcessProfilerP;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;

import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.power.AppListener;
import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CPULoggerService extends Service {
	/**
	 * Assigned in the constructor, so it always points at the most recently constructed instance.
	 */
	public static CPULoggerService instance;
	private static boolean serviceRunning = false;
	/**
	 * Raw list whose entries notifyClients casts to Messenger; a client is dropped as soon as a
	 * send to it throws.
	 */
	static ArrayList clients = new ArrayList();
	static boolean ready = false;
	public static CaptureSampler capture = null;
	static SchedulerThread scheduler = null;
	private static BatteryLoggerThread batteryRecorder = null;
	static ProcessMonitorThread autoKiller = null;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	NotificationManager notificationManager;
	Context context;

	private android.app.Notification notification;
	private int state = 0;
	private boolean firstNotification = true;
	Thread idleThread = new Thread();
	Thread pollThread = new Thread();
	Thread spareThread = new Thread();
	String message = null;
	private int counter = 0;
	/**
	 * The same Messenger is returned by every onBind, so all incoming client messages reach one
	 * CPULoggerServiceHandler bound to this instance.
	 */
	final Messenger messenger = new Messenger(new CPULoggerServiceHandler(this));
	private Timer timer = new Timer();
	private TimerTask timerTask = new RestartServicesTask(this);
	/**
	 * Fixed id, so each notify replaces the one ongoing notification instead of adding another.
	 */
	private int notificationId = 2;

	public CPULoggerService(){
		CPULoggerService.instance=this;	
	}

	/**
	 * A capture is started only when CaptureSampler reports none running, so repeated triggers do
	 * not stack recordings. The runnable is run on the calling thread.
	 */
	final void runCapture(int triggeredByID){
		if(!CaptureSampler.capturing) {
			new RecordingStartRunnable(this,triggeredByID).run();
		}
	}

	private static void notifyClients(int what,String msg){
		// Walks backwards so removing entry i does not shift the clients not yet visited. Each
		// client first gets a message with what=1 and then the coded message.
		for(int i=clients.size()-1;i>=0;i--){
			try{
				try {
					((Messenger) clients.get(i)).send(Message.obtain(null, 1, 0, 0));
					Message msgOut = Message.obtain(null, what);
					Bundle b = new Bundle();
					// Codes 7 and 10 carry "message", 8 carries "elapsedtime", and 3, 4, 13, 20
					// and 21 carry state=true; any other code sends an empty bundle.
					switch(what){
						case 7: b.putString("message",msg); break;
						case 3: b.putBoolean("state",true); break;
						case 4: b.putBoolean("state",true); break;
						case 20: b.putBoolean("state",true); break;
						case 8: b.putString("elapsedtime",msg); break;
						case 13: b.putBoolean("state",true); break;
						case 21: b.putBoolean("state",true); break;
						case 10: b.putString("message",msg); break;
						default: break;
					}msgOut.setData(b);
					((Messenger) clients.get(i)).send(msgOut);
				}catch(Exception e){clients.remove(i);}
			} catch (Exception e) {
				DeviceUtils.logException("RMVE",e);
			}
		}
	}

	final void updateNotification(String message,int action){
		// With notifications off, everything is cancelled and the method returns. If
		// notificationManager is still null, the exception is swallowed and control falls through,
		// and the branches below cancel instead of posting.
		if(!BigBrotherActivity.notificationsEnabled){

			try {
				notificationManager.cancelAll();
				return;
			}catch (Exception e2){
			}
		}if(firstNotification){
			try {

				// The first call builds the notification and stamps it with the current time;
				// later calls reuse that timestamp.
				notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  

				CharSequence contentTitle = getText(R.string.monitor_service_label);  
				Intent notificationIntent = new Intent(this, BigBrotherActivity.class);  
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);  

				notification = buildNotification(getIconResource(R.drawable.cpulogger_service_stop),contentTitle,contentIntent,java.lang.System.currentTimeMillis()).setTicker(contentTitle).build(); 
				notification.flags|=android.app.Notification.FLAG_ONGOING_EVENT;
				if(BigBrotherActivity.notificationsEnabled){
					notificationManager.notify(notificationId, notification);
				}else {
					notificationManager.cancelAll();
				} 

				firstNotification=false;
			}catch(Exception e){
			}
		}else{
			try {
				Intent notificationIntent = new Intent(this, BigBrotherActivity.class);  
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);  
				notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  

				// Starts from the current icon, so any action other than 3, 4, 7, 20 or 21 keeps
				// it. Because getIconResource replaces every icon from API 21 up, the icons differ
				// only on older devices.
				int icon=notification.icon;
				if(action==21){
					icon=getIconResource(R.drawable.cpulogger_service_start);
				}else if(action==20){
					icon=getIconResource(R.drawable.cpulogger_service_start);
				}else if(action==3){
					icon=getIconResource(R.drawable.cpulogger_service_scheduled);
				}else if(action==7){
					icon=getIconResource(R.drawable.cpulogger_service_stop);
				}else if(action==4){
					icon=getIconResource(R.drawable.cpulogger_service_manual);
				}
				notification = buildNotification(icon,message,contentIntent,notification.when).build();
				if(BigBrotherActivity.notificationsEnabled){
					notificationManager.notify(notificationId, notification);
				}else {
					notificationManager.cancelAll();
				}
			}catch(Exception e){
			}
		}
	}
	/**
	 * Ongoing notification titled cpulogger_service_stopped.
	 */
	private Notification.Builder buildNotification(int icon,CharSequence text,PendingIntent contentIntent,long when){
		return new Notification.Builder(this).setSmallIcon(icon).setContentTitle(getText(R.string.cpulogger_service_stopped)).setContentText(text).setContentIntent(contentIntent).setWhen(when).setOngoing(true);
	}
	/**
	 * From API 21 up the argument is ignored, so getIconResource(cpulogger_service_scheduled) on
	 * API 23 returns white_monitor1.
	 */
	private static int getIconResource(int r){
		if (Build.VERSION.SDK_INT >= 21){
			r=R.drawable.white_monitor1;
		}
		return r;

	}
	public static boolean isReady() {
		return ready;
	}
	/**
	 * Tells clients that a capture finished.
	 */
	static void notifyCaptureFinished(){
		notifyClients(7,null);
	}
	final void shutdown(){
		// onDestroy is called directly so the workers stop without waiting for the framework.
		WakefulIntentService.cancelAlarms(this);
		stopSelf();
		onDestroy();
	}
	/**
	 * The saveLastTimeSample failure is only printed, so the firsttime preference is still set to
	 * 1 and MonitorShutdownTask still runs, on the calling thread.
	 */
	final void onFirstRun(){
		try{
			DeviceUtils.saveLastTimeSample(this);
		}catch(Exception e){e.printStackTrace();}
		DeviceUtils dUtils=new DeviceUtils();
		DeviceUtils.putIntPreference("firsttime",1,this);
		new MonitorShutdownTask(this).run();	 
	}
	protected final synchronized void restartServices(){
		// A watchdog run that meets onDestroy starts nothing that the stop could miss.
		if(!serviceRunning) return;
		DeviceUtils dUtils=new DeviceUtils();
		// The scheduler and process monitor are restarted only when their preference is true
		// (default false) and their flag shows them stopped. The battery logger is restarted
		// whenever its flag is false. Each restart has its own try, so one failure does not block
		// the others.
		if( dUtils.getBooleanPreference("scheduler_enabled",context,false) && !SchedulerThread.looping){
			try{
				DeviceUtils.logMessage("**SchedulerTask not running, will restart");
				scheduler=new SchedulerThread(context,this);
				scheduler.startScheduler();
				DeviceUtils.logMessage("SchedulerTask restarted");
			}catch(Exception e){
				DeviceUtils.logException("Unable to start CPULogger Scheduler", e);
				e.printStackTrace();
			}
		}
		if(!BatteryLoggerThread.keepRunning){
			try{
				DeviceUtils.logMessage("**Battery Monitor not running, will restart");
				batteryRecorder=new BatteryLoggerThread(context,this);
				batteryRecorder.startLogging();
				DeviceUtils.logMessage("Battery Monitor restarted");
			}catch(Exception e){
				DeviceUtils.logException("Unable to start CPULogger Battery Recorder", e);
				e.printStackTrace();
			}
		}
		if(dUtils.getBooleanPreference("chkAutoKillMediaProcess",context,false) && !ProcessMonitorThread.running){
			try{

				DeviceUtils.logMessage("**chkAutKIAMS not running, will restart");
				autoKiller=new ProcessMonitorThread(context,this);
				autoKiller.startMonitor();
			}catch(Exception e){
				DeviceUtils.logException("Unable to start chkAutKIAMS Scheduler", e);
				e.printStackTrace();
			}
		}
	}
	public  final void handleCommand(int command,long value            ){
		switch(command){
			// The value is the seconds remaining; 0 (under a second left) shows clients a wait
			// message instead of a number.
			case 8: 
				// A value of 0 seconds left sends clients a wait message instead of a number.
				if(value==0)
					notifyClients(8,"Please Wait, saving results");
				else
					notifyClients(8,String.valueOf(value));
				break;
			// Redraws the notification with the current message field and action 20, which selects
			// the start icon.
			case 14: updateNotification(message,20); break;
			case 20: //Auto start capture
				DeviceUtils dUtils=new DeviceUtils();
				long ltime=dUtils.getLongPreference("last_run_time", context);
				// Elapsed minutes since the last run. Example: 5,400,000 ms gives 5400 s, then 90
				// minutes. With autoStartDelay 30 and captureIntervalMin 60, the threshold of 90
				// is met and a capture starts. An ltime of 0 starts one at once.
				int minutes=(int)((System.currentTimeMillis()-ltime)/1000)/60;
				DeviceUtils.logMessage("LRT:"+ltime+":M:"+minutes+":OHE"+":LRT0");
				if(ltime==0){
					DeviceUtils.logMessage("ST:M"+minutes+":OHE"+":LRT0");								
					runCapture(20);
				}else if(minutes>=(BigBrotherActivity.autoStartDelay+BigBrotherActivity.captureIntervalMin)){
					DeviceUtils.logMessage("ST:M"+minutes+":OHE");								
					runCapture(20);
				}else{
					DeviceUtils.logMessage("Unable to auto start capture until delay limit is met: mins"+minutes+" limit:"+BigBrotherActivity.autoStartDelay);
				}
				break;
			case 21: //Auto start capture
				// Same test as code 20; only the trigger id passed to runCapture and the log order
				// differ.
				dUtils=new DeviceUtils();
				ltime=dUtils.getLongPreference("last_run_time", context);
				minutes=(int)((System.currentTimeMillis()-ltime)/1000)/60;
				DeviceUtils.logMessage("TLRT:"+ltime+":M:"+minutes+":OHE"+":LRT0");
				if(ltime==0){
					runCapture(21);
					DeviceUtils.logMessage("TST:M"+minutes+":OHE"+":LRT0");								
				}else if(minutes>=(BigBrotherActivity.autoStartDelay+BigBrotherActivity.captureIntervalMin)){
					runCapture(21);
					DeviceUtils.logMessage("TST:M"+minutes+":OHE");								
				}else{
					DeviceUtils.logMessage("Unable to auto start capture until delay limit is met: mins"+minutes+" limit:"+BigBrotherActivity.autoStartDelay);
				}
				break;
			case 3: 
				DeviceUtils.logMessage("**Starting Scheduled Capture");
				runCapture(3);
				break;
			case 7:
				// Clients are told first and then onFirstRun runs; code 30 does the same work in
				// the opposite order.
				notifyClients(7,null);
				onFirstRun();
				break;
			case 10:
				notifyClients(10,null);					
				break;
			case 13:
				notifyClients(13,null);
				break;
			case 30: //Simulate first start
				onFirstRun();
				notifyCaptureFinished();
				break;
			case 33: //Restart the alarms
				// Alarms are cancelled before being scheduled again, so the set is rebuilt from a
				// fresh AppListener.
				WakefulIntentService.cancelAlarms(this);
				WakefulIntentService.scheduleAlarms(new AppListener(),this,false);
				break;
			default:
				break;
		}
	}
	final void cancelNotifications(){
		try {
			// The manager is fetched here, so cancelling works even if updateNotification never
			// ran.
			notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}catch (Exception e){
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();   
		updateNotification("",7);

		// The restart task first runs after 5 × longTimeoutMs and then repeats at that same
		// interval.
		timer.schedule(timerTask, BigBrotherActivity.longTimeoutMs*5,BigBrotherActivity.longTimeoutMs*5);

		// context is set only after the timer is armed, and the first timer run is delayed. With
		// longTimeoutMs of 60000, the first restart check comes after 300000 ms and repeats every
		// 300000 ms.
		context=this;
		serviceRunning=true;

		DeviceUtils.logMessage("Starting alarm");
		WakefulIntentService.scheduleAlarms(new AppListener(),this,false);
		DeviceUtils.logMessage("Started alarm");

		// Each worker is created in its own try, so a failure is logged and the remaining workers
		// still start.
		try{
			capture=new CaptureSampler(context,this);
		}catch(Exception e){
			DeviceUtils.logException("Unable to start CPUM Capture", e);
			e.printStackTrace();
		}
		DeviceUtils dUtils=new DeviceUtils();
		if(dUtils.getBooleanPreference("scheduler_enabled",context,false)){
			try{
				scheduler=new SchedulerThread(context,this);
				scheduler.startScheduler();
			}catch(Exception e){
				DeviceUtils.logException("Unable to start CPUM Scheduler", e);
				e.printStackTrace();
			}
		}
		dUtils=new DeviceUtils();
		if(dUtils.getBooleanPreference("chkAutoKillMediaProcess",context,false)){
			try{
				autoKiller=new ProcessMonitorThread(context,this);
				autoKiller.startMonitor();
			}catch(Exception e){
				DeviceUtils.logException("Unable to start autoKillMS", e);
				e.printStackTrace();
			}
		}
		try{
			batteryRecorder=new BatteryLoggerThread(context,this);
			batteryRecorder.startLogging();
		}catch(Exception e){
			DeviceUtils.logException("Unable to start CPULogger Battery Recorder", e);
			e.printStackTrace();
		}
   	}

	@Override
	public void onDestroy() {
		DeviceUtils.logMessage("***The CPU Monitor service was gracefully requested to stop***");
		// Clients are removed from the end so indexes stay valid while the list shrinks.
		for(int i=clients.size()-1;i>=0;i--){
			try{
				clients.remove(i);
			}catch(Exception e){}
		}

		try{
			notificationManager.cancelAll();
		}catch(Exception e){}

		// Holds the same lock as restartServices, so once this returns, a later restart check
		// starts nothing.
		synchronized(this){
			serviceRunning=false;
		}
		try{
			timer.cancel();
		}catch(Exception e){}
		// Worker references are static and may be null if a worker was never created. Each stop is
		// wrapped so a null or failing worker does not keep the rest from stopping.
		try{
			capture.flushAndStop();
		}catch(Exception e){}

		try{
			scheduler.stopScheduler();
		}catch(Exception e){}
		try{
			batteryRecorder.stopLogging();
		}catch(Exception e){}
		try{
			autoKiller.stopMonitor();
		}catch(Exception e){}

		try{
			// Released only when held, because releasing a lock that is not held throws.
			if(wakeLock!=null){
				if(wakeLock.isHeld()){
					wakeLock.release();
				}
			}
		}catch(Exception e){}

		try{
			stopSelf();
		}catch(Exception e){}
		super.onDestroy();
	}
}
