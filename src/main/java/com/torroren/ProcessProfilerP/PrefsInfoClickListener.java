/*
 * Preference click handler that shows a fixed message in an alert dialog with a single OK button,
 * but only when level is below 3.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.preference.Preference;

final class PrefsInfoClickListener implements Preference.OnPreferenceClickListener {

    final PrefefencesActivity activity;

    final int level;

    final String message;

    PrefsInfoClickListener(PrefefencesActivity activity, int level, String message) {
        this.activity = activity;
        this.level = level;
        this.message = message;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // For example, level 2 shows the dialog and returns true, while level 3 shows nothing and
        // returns false, leaving the click unhandled.
        if (level < 3) {
            android.app.AlertDialog.Builder customBuilder = new AlertDialog.Builder(
                    activity);

            // With cancelable off, Back and outside taps do not close the dialog, so only the OK
            // button does.
            customBuilder.setMessage(message).setCancelable(false)
                    .setNeutralButton(android.R.string.ok, new InfoDialogOkListener(PrefsInfoClickListener.this));

            android.app.AlertDialog alert = customBuilder.create();

            alert.show();

            return true;
        }

        return false;
    }
}
