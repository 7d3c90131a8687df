package com.torroren.ProcessProfilerP.power;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.torroren.ProcessProfilerP.BigBrotherActivity;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AppListener implements com.commonsware.cwac.wakeful.a {

    /**
     * Returns twice the repeat interval set below.
     */
    @Override
    public final long a() {
        return (BigBrotherActivity.autoStopMs * 2);
    }

    @Override
    public final void a(AlarmManager mgr, PendingIntent pi) {
        // ELAPSED_REALTIME_WAKEUP wakes the device and counts time spent asleep. The first run
        // comes 35 seconds from now, then about every autoStopMs, since inexact alarms may be
        // batched.
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 35000,
                BigBrotherActivity.autoStopMs, pi);
        DeviceUtils.logMessage("Scheduled alarm:" + BigBrotherActivity.autoStopMs);
    }

    @Override
    public final void a(Context context) {
        WakefulIntentService.a(context, AppService.class);
    }
}
