// Stand-in for the alarm listener interface of the CWAC wakeful library, under the short
// names its callers use: a() gives the longest expected gap between runs, a(mgr, pi) schedules
// the alarms, a(Context) does the work an alarm asks for.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public interface a {

	long a();

	void a(AlarmManager mgr, PendingIntent pi);

	void a(Context context);
}
