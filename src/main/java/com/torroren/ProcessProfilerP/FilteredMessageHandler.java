/*
 * Drops messages whose code is 7 and hands every other code to the base Handler's handleMessage.
 * The activity reference is kept but not read in the handler.
 */
package com.torroren.ProcessProfilerP;

import android.os.Handler;
import android.os.Message;

final class FilteredMessageHandler extends Handler {

    final BigBrotherActivity activity;

    FilteredMessageHandler(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 7:
                return;
            default:
                super.handleMessage(msg);
        }
    }
}
