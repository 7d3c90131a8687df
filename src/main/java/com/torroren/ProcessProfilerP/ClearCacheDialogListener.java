/*
 * Clears the app's cache through DeviceUtils when the dialog button is pressed, then reports
 * success with showMessage. Any exception is caught, logged, and shown as the
 * ErrorDeviceCacheCleared text, a space and the exception's message. Its behaviour matches the
 * confirm listener line for line.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ClearCacheDialogListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    ClearCacheDialogListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            DeviceUtils.clearAppCache(this.activity);
            this.activity.showMessage(this.activity.getString(R.string.DeviceCacheCleared));
        } catch (Exception ex) {
            DeviceUtils.logException(ex.getMessage(), ex);
            this.activity.showMessage(this.activity.getString(R.string.ErrorDeviceCacheCleared) + " " + ex.getMessage());
        }
    }
}
