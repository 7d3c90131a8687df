package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

/**
 * Dialog handler that records the "don't show again" choice and then kills the process.
 */
final class KillConfirmClickListener implements android.content.DialogInterface.OnClickListener
{

    String procName;
    String packageName;
    Context context;
    BigBrotherActivity activity;

    KillConfirmClickListener(BigBrotherActivity activity, Context context,String procName,String packageName)
    {
        super();
        this.activity = activity;
        this.procName = procName;this.packageName = packageName;this.context = context;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Stores the preference before the kill, so the choice is saved even if the kill fails.
        new DeviceUtils().putIntPreference("killBtnDontShowAgain", 1, context);
        // procName is passed in the first position, which the other callers fill with a pid
        // string.
        DeviceUtils.killProcessWithToast(procName, packageName, context);
    }
}
