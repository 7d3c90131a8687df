/*
 * Sends a button tap on the about screen through the activity's onBackPressed, so it behaves like
 * the system back key.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;

final class AboutBackClickListener implements View.OnClickListener {

    final AboutActivity activity;

    AboutBackClickListener(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
