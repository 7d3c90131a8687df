/*
 * Clears the app's cache through DeviceUtils when the confirming button is pressed, then tells the
 * user the result with showMessage. Any exception is logged and shown as the error string, a space
 * and the exception's message. For example, a failure with message "denied" shows the
 * ErrorDeviceCacheCleared text followed by " denied".
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class ClearCacheConfirmListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    ClearCacheConfirmListener(BigBrotherActivity bigBrotherActivity) {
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
