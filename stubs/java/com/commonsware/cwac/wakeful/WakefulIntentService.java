// Stand-in for the CWAC wakeful library's WakefulIntentService, written from its callers: an
// IntentService that runs the subclass's work, doWakefulWork, while a partial wake lock is held,
// plus the static calls that start it and that schedule or cancel the alarms that reach
// AlarmReceiver, and the AlarmListener that those alarms call.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

	/** Extra of the alarm intent: class name of the listener that AlarmReceiver calls. */
	static final String EXTRA_LISTENER = "com.commonsware.cwac.wakeful.LISTENER";

	private static PowerManager.WakeLock lock;

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:service");
		}
		return lock;
	}

	public WakefulIntentService(String name) {
		super(name);
	}

	/**
	 * The listener of the alarms: getMaxAge gives the longest expected gap between runs,
	 * scheduleAlarms schedules the alarms, sendWakefulWork does the work an alarm asks for.
	 */
	public interface AlarmListener {

		void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context);

		void sendWakefulWork(Context context);

		long getMaxAge();
	}

	/** The work to run while the device is kept awake. */
	protected abstract void doWakefulWork(Intent intent);

	/** Takes the wake lock, then starts the service, whose run releases it. */
	public static void sendWakefulWork(Context context, Class<?> service) {
		PowerManager.WakeLock l = getLock(context);
		l.acquire();
		try {
			context.startService(new Intent(context, service));
		} catch (RuntimeException e) {
			if (l.isHeld()) l.release();
			throw e;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock l = getLock(this);
			if (l.isHeld()) l.release();
		}
	}

	/**
	 * Has the listener schedule its alarms with a PendingIntent to AlarmReceiver, when force is
	 * true or when none is scheduled yet.
	 */
	public static void scheduleAlarms(AlarmListener listener, Context context, boolean force) {
		Intent i = alarmIntent(context).putExtra(EXTRA_LISTENER, listener.getClass().getName());
		boolean scheduled = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE) != null;
		if (force || !scheduled) {
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			listener.scheduleAlarms((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), pi, context);
		}
	}

	/** Cancels the alarms set by scheduleAlarms and their PendingIntent. */
	public static void cancelAlarms(Context context) {
		// Extras take no part in matching a PendingIntent, so the bare intent finds it.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent(context), PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
			pi.cancel();
		}
	}

	private static Intent alarmIntent(Context context) {
		return new Intent(context, AlarmReceiver.class);
	}
}
