/*
 * Dialog button listener tied to the device configuration activity whose click handler takes no
 * action, leaving the dialog's default behavior.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ConfigCancelListener implements android.content.DialogInterface.OnClickListener {
    final DeviceConfigurationActivity activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    ConfigCancelListener(DeviceConfigurationActivity activity)
    {
        this.activity = activity;
    }
}
