/*
 * Keeps LiveService.clients in step with incoming messages: what 1 adds the sender's replyTo
 * messenger, what 2 removes it, and any other code goes to the base Handler.
 */
package com.torroren.ProcessProfilerP;

import android.os.Handler;
import android.os.Message;

final class LiveServiceHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // register client
            case 1:
                LiveService.clients.add(msg.replyTo);
                break;

            // unregister client
            case 2:
                LiveService.clients.remove(msg.replyTo);
                break;

            default:
                super.handleMessage(msg);
        }
    }
}
