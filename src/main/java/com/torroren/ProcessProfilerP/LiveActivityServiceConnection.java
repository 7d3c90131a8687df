/*
 * Connects LiveActivity to a bound service through a Messenger and registers with the service as
 * soon as the binding completes.
 */
package com.torroren.ProcessProfilerP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class LiveActivityServiceConnection implements ServiceConnection {

    final LiveActivity activity;

    LiveActivityServiceConnection(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.serviceMessenger = new Messenger(binder);
        try {
            // 1 registers this client with the service
            Message msg = Message.obtain(null, 1);
            // replyTo is the messenger that LiveServiceHandler adds to LiveService.clients for
            // code 1 and removes for code 2.
            msg.replyTo = activity.serviceMessenger;
            activity.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The field stays null until the next onServiceConnected, so a send made after a
        // disconnect needs a null check.
        activity.serviceMessenger = null;
    }
}
