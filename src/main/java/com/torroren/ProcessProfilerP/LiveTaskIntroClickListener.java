/*
 * Dialog button handler for LiveTaskActivity that stores 1 under the btnRealtimeIntro2 preference
 * key, whichever button index arrives with the click.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class LiveTaskIntroClickListener implements DialogInterface.OnClickListener {

    final LiveTaskActivity activity;

    LiveTaskIntroClickListener(LiveTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new DeviceUtils();
        DeviceUtils.putIntPreference("btnRealtimeIntro2", 1, activity);
    }
}
