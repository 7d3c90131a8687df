/*
 * Gives the wakeful-intent library the alarm schedule and the work to run when the alarm fires.
 * scheduleAlarms sets an inexact repeating alarm on the elapsed-realtime clock that wakes the
 * device. It first fires 35 s after scheduling and then about every BigBrotherActivity.autoStopMs.
 * Each firing hands work to AppService, and getMaxAge allows twice that interval.
 */
package com.torroren.ProcessProfilerP.power;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.torroren.ProcessProfilerP.BigBrotherActivity;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AppListener implements WakefulIntentService.AlarmListener {

    @Override
    public final long getMaxAge() {
        return (BigBrotherActivity.autoStopMs * 2);
    }

    @Override
    public final void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 35000,
                BigBrotherActivity.autoStopMs, pi);
        DeviceUtils.logMessage("Scheduled alarm:" + BigBrotherActivity.autoStopMs);
    }

    @Override
    public final void sendWakefulWork(Context context) {
        WakefulIntentService.sendWakefulWork(context, AppService.class);
    }
}
