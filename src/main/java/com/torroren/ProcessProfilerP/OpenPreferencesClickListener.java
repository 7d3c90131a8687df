/*
 * Opens the preferences activity for a result with request code 2 when the dialog button is
 * pressed. This lets the returning result be recognised separately from the code-5 screens.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenPreferencesClickListener implements DialogInterface.OnClickListener {

    final BigBrotherActivity activity;

    OpenPreferencesClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, PrefefencesActivity.class);
        this.activity.startActivityForResult(intent, 2);
    }
}
