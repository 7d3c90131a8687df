/*
 * Receives replies that CPULoggerService sends to AppService.replyMessenger. Message 7 is consumed
 * with no action, and every other message goes to the base Handler.
 */
package com.torroren.ProcessProfilerP.power;

import android.os.Handler;
import android.os.Message;

final class ReplyHandler extends Handler {

    final AppService appService;

    ReplyHandler(AppService appService) {
        this.appService = appService;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 7:
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
