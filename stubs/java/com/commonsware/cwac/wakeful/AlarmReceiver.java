// Stand-in part of the CWAC wakeful library: receives the alarms that
// WakefulIntentService.scheduleAlarms sets and calls the listener named in the intent.
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
		if (name == null) return;
		try {
			WakefulIntentService.AlarmListener listener = (WakefulIntentService.AlarmListener) Class.forName(name).getDeclaredConstructor().newInstance();
			listener.sendWakefulWork(context);
		} catch (ReflectiveOperationException | RuntimeException e) {
			Log.e("AlarmReceiver", "Cannot call alarm listener " + name, e);
		}
	}
}
