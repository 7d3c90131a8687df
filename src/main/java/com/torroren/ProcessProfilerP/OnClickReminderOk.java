/*
 * Handles the OK of a reminder dialog by starting an activity named by a class-name string, and
 * logs rather than throws if the start fails.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * OK button of a reminder dialog: opens the screen whose class name is target.
 */
final class OnClickReminderOk implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;
    final String target;
    final String title;

    OnClickReminderOk(BigBrotherActivity bigBrotherActivity, int reminderId, String target, String title) {
        activity = bigBrotherActivity;
        this.target = target;
        this.title = title;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent();
            // setClassName pairs target with this app's package, so target must be a fully
            // qualified class in this app; a bad name throws and is logged under title.
            intent.setClassName(activity, target);
            activity.startActivity(intent);
        } catch (Exception e) {
            DeviceUtils.logException(title, e);
        }
    }
}
