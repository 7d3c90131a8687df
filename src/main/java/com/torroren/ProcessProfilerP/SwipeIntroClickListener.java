/*
 * On any button of the swipe introduction dialog, saves the preference "btnSwipeIntro1" as 1
 * through DeviceUtils, whichever button was pressed.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class SwipeIntroClickListener implements DialogInterface.OnClickListener {
    final TaskProcessMgrActivity activity;

    SwipeIntroClickListener(TaskProcessMgrActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceUtils utils = new DeviceUtils();
        DeviceUtils.putIntPreference("btnSwipeIntro1", 1, this.activity);
    }
}
