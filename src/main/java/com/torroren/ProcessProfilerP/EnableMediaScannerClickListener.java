/*
 * Preference click handler that, outside the limited version, enables the system media scanner's
 * receiver component through a root shell command and reports the outcome in a long toast; in the
 * limited version it shows the feature notice instead.
 */
package com.torroren.ProcessProfilerP;

import android.preference.Preference;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class EnableMediaScannerClickListener implements Preference.OnPreferenceClickListener {

    final PrefefencesActivity activity;

    EnableMediaScannerClickListener(PrefefencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        new DeviceUtils();
        if (!BigBrotherActivity.isLimitedVersion) {
            try {
                // Any exception thrown while running the command lands in the catch below, which
                // shows the failure toast instead of the success one.
                DeviceUtils.runAsRoot("pm enable com.android.providers.media/com.android.providers.media.MediaScannerReceiver\n");

                Toast.makeText(activity, activity.getString(R.string.processEnableSuccess),
                        Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(activity, activity.getString(R.string.processEnableFailed),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            activity.showFeatureNotice();
            // Returning false reports the click as not handled; both toast paths reach the return
            // true below.
            return false;
        }

        return true;
    }
}
