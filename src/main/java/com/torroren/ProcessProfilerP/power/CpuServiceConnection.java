/*
 * Completes the binding started in AppService.sendCommand. On connect, it wraps the binder in a
 * Messenger, stores it in serviceMessenger to end the worker's polling loop, and sends message 1
 * carrying replyMessenger. On disconnect, it clears serviceMessenger, so sendCommand sends nothing
 * more through the lost connection.
 */
package com.torroren.ProcessProfilerP.power;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class CpuServiceConnection implements ServiceConnection {
    final AppService appService;

    CpuServiceConnection(AppService svc) {
        this.appService = svc;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        appService.serviceMessenger = new Messenger(service);
        try {
            final Message msg = Message.obtain(null, 1);
            msg.replyTo = appService.replyMessenger;
            appService.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();

            DeviceUtils.logException(e.getMessage(), e);
            // Here, the service has crashed even before we were able to connect
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        appService.serviceMessenger = null;
    }
}
