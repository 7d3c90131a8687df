/*
 * Dialog key listener that finishes the license check activity on every key event and returns
 * true, consuming the key so the dialog ignores it.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LicenseKeyListener implements android.content.DialogInterface.OnKeyListener {
    final LicenseCheckActivity activity;

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        activity.finish();
        return true;
    }

    LicenseKeyListener(LicenseCheckActivity activity)
    {
        this.activity = activity;
    }
}
