/*
 * Dialog listener shared by several screens that sends the user to the app's listing, trying the
 * store URL first and the web URL second.
 */
package com.torroren.ProcessProfilerP;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Yes button of the feature notices (main screen, charts, tools, settings): opens the app's store page, or its web page when no store
 * app can show it.
 */
final class OnActionConf implements DialogInterface.OnClickListener {

    final Activity activity;

    OnActionConf(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Any exception, such as no app handling the store URL, triggers the web fallback; a
            // failure of that second start is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BigBrotherActivity.marketUrl)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BigBrotherActivity.webMarketUrl)));
        }
    }
}
