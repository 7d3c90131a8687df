/*
 * Records that the realtime intro dialog was acknowledged: a click on its button stores the value
 * 1 through DeviceUtils, using the activity as the context for the preference store.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * Intro dialog button - stores the "btnRealtimeIntro" preference.
 */
final class RealtimeIntroClickListener implements DialogInterface.OnClickListener {

    final RealtimeActivity activity;

    RealtimeIntroClickListener(RealtimeActivity realtimeactivity) {
        activity = realtimeactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	new DeviceUtils();
    	DeviceUtils.putIntPreference("btnRealtimeIntro", 1, activity);
    }
}
