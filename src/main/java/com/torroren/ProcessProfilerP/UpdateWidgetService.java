package com.torroren.ProcessProfilerP;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.torroren.ProcessProfilerP.data.SystemInfo;

/**
 * Service to perform a background refresh of the widget
 */
public class UpdateWidgetService extends Service implements Runnable {
	/**
	 * Milliseconds slept between widget refreshes.
	 */
	long refreshInterval = 1500; // 1.5 second refresh
	RemoteViews views = null; // External Process Render
	volatile boolean running=true;
	/** The latest start's intent, whose widget ids the refresh loop updates. */
	volatile Intent intent = null;
	Thread worker = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("com.torroren.ProcessProfilerP.widget", "Called");
		this.intent = intent;
		// The refresh loop runs on its own thread, started by the first start; a later start (a
		// tap on the widget) hands it its widget ids.
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
		super.onStart(intent, startId);
	}

	@Override
	public void run() {
		// Each pass rebuilds the views, pushes them to every widget id and then sleeps.
		while (running) {
			try {
				// build the widget views
				views = new RemoteViews(getApplicationContext()
						.getPackageName(), R.layout.widget_layout);

				AppWidgetManager manager = AppWidgetManager
						.getInstance(getApplicationContext());

				// Only the ids from the intent extra are updated; providerWidgetIds is only logged. If
				// the extra is absent, the exception is caught and the pass is retried after the
				// sleep.
				int[] appWidgetIds = intent
						.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				
				ComponentName thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider.class);
				int[] providerWidgetIds = manager.getAppWidgetIds(thisWidget);
				Log.w("com.torroren.ProcessProfilerP.widget", "From Intent"+String.valueOf(appWidgetIds.length));
				Log.w("com.torroren.ProcessProfilerP.widget", "Direct"+String.valueOf(providerWidgetIds.length));
		
				int freq = SystemInfo.getCurrentCpuFreq();
				int totalmem = SystemInfo.getTotalMemoryMb(this);
				int freemem = SystemInfo.getAvailMemoryMb(this);
				int cpuUsage = SystemInfo.getCpuUsage();
				// Used memory is derived from the two readings, e.g. total 2048 MB with 512 MB
				// free shows 1536 MB used.
				int usedMem = totalmem - freemem;
				Log.w("com.torroren.ProcessProfilerP.widget", "From Intent"+String.valueOf(appWidgetIds.length));
				Log.w("com.torroren.ProcessProfilerP.widget", "Direct"+String.valueOf(providerWidgetIds.length));
				
				for (int widgetId : appWidgetIds) {
					views.setTextViewText(R.id.txtCPU, "CPU Usage: " + String.valueOf(cpuUsage) + "%");
					views.setTextViewText(R.id.txtFreq, "Clock: " + String.valueOf(freq) + "MHz");
					views.setTextViewText(R.id.txtMemFree, " " + String.valueOf(freemem) + "MB");
					views.setTextViewText(R.id.txtMemTotal, " " + String.valueOf(totalmem) + "MB");
					views.setTextViewText(R.id.txtMemUsed, " " + String.valueOf(usedMem) + "MB");


					// create an intent to refresh the widget
					Intent launchIntent = new Intent(getApplicationContext(),
							MyWidgetProvider.class);
					// now setup the widget button to respond to a user click
					{
						// tell the widget manager
						launchIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						// send the appwidget list IDs to be updated
						launchIntent.putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_IDS,
								appWidgetIds);
					}
					// create the onclick listener
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							getApplicationContext(), 0, launchIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one
					// PendingIntent whose extras are replaced. Tapping the CPU text broadcasts
					// ACTION_APPWIDGET_UPDATE to MyWidgetProvider.
					views.setOnClickPendingIntent(R.id.txtCPU, pendingIntent);

					manager.updateAppWidget(widgetId, views);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Thread.sleep(refreshInterval); // add delay for next refresh
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.stopSelf();
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}
}
