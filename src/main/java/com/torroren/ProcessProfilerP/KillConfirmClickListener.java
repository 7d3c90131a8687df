/*
 * On confirmation, stores 1 under the int preference killBtnDontShowAgain. It then kills the
 * process through DeviceUtils.killProcessWithToast, using the pid string, procName and the stored
 * context.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class KillConfirmClickListener implements android.content.DialogInterface.OnClickListener
{

    /**
     * Kept as a string because killProcessWithToast takes it in that form.
     */
    String pid;
    String procName;
    Context context;
    BigBrotherActivity activity;

    KillConfirmClickListener(BigBrotherActivity activity, Context context,String pid,String procName)
    {
        super();
        this.activity = activity;
        this.pid = pid;this.procName = procName;this.context = context;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        new DeviceUtils().putIntPreference("killBtnDontShowAgain", 1, context);
        DeviceUtils.killProcessWithToast(pid, procName, context);
    }
}
