/*
 * Dialog button handler that writes the int value 1 under the preference key given at
 * construction, using the activity as context. It does nothing else when clicked.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class PreferenceSetClickListener implements android.content.DialogInterface.OnClickListener
{

    BigBrotherActivity activity;
    String preference;

    PreferenceSetClickListener(BigBrotherActivity activity, String preference)
    {
        super();
        this.activity = activity;this.preference = preference;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        new DeviceUtils().putIntPreference(preference, 1, activity);
    }
}
