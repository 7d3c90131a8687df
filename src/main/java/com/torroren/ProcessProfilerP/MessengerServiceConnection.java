/*
 * Links the activity to a bound service by messenger. On connection, the binder is wrapped in a
 * Messenger stored on the activity, and a message with code 1 is sent carrying the activity's
 * replyMessenger. The service can then answer that messenger. On disconnection, the field is set
 * back to null so later code can tell there is no service. A RemoteException from the first send
 * is only printed.
 */
package com.torroren.ProcessProfilerP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class MessengerServiceConnection implements ServiceConnection {

    final BigBrotherActivity activity;

    MessengerServiceConnection(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.serviceMessenger = new Messenger(service);

        try {
            Message message = Message.obtain(null, 1);
            message.replyTo = this.activity.replyMessenger;
            this.activity.serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceMessenger = null;
    }
}
