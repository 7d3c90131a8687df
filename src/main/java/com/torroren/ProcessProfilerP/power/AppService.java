/*
 * Runs once per alarm on a worker thread, measures CPU use and, if enabled, battery temperature,
 * and sends a command to CPULoggerService when a limit is met. doWakefulWork compares fresh CPU
 * times with the static lastSnapshot to get a busy percentage. Sustained high use sends command
 * 20, and a temperature at or above the chosen limit sends command 21. sendCommand binds to
 * CPULoggerService, waits for CpuServiceConnection to fill serviceMessenger, sends the command and
 * then message 2, and unbinds. The static fields carry state across runs: the battery data written
 * by BatteryReceiver, the previous CPU snapshot and whether the receiver is registered.
 */
package com.torroren.ProcessProfilerP.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.torroren.ProcessProfilerP.BigBrotherActivity;
import com.torroren.ProcessProfilerP.CPULoggerService;
import com.torroren.ProcessProfilerP.R;
import com.torroren.ProcessProfilerP.data.CpuTimes;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AppService extends WakefulIntentService {

    /**
     * Set true by BatteryReceiver after a broadcast arrives; once true, the temperature wait loop
     * in doWakefulWork no longer sleeps.
     */
    static boolean batteryChanged = false;
    /**
     * Static, so the battery receiver is registered once per process rather than once per
     * instance.
     */
    private static boolean receiverRegistered = false;
    /**
     * Passed as replyTo on every outgoing message, so CPULoggerService replies reach ReplyHandler.
     */
    final Messenger replyMessenger;
    /** Latest battery temperature from the one BatteryReceiver, shared by every run. */
    static int temperature;
    /**
     * Counter shared by the two 500 ms polling loops; each loop resets it before use.
     */
    int waitCount;
    private BroadcastReceiver batteryReceiver;
    /**
     * Written by CpuServiceConnection on the main thread and polled here on the worker thread;
     * volatile makes that write visible to the polling loop.
     */
    volatile Messenger serviceMessenger;
    private ServiceConnection connection;
    boolean bound;
    Context context;
    /**
     * Static, so each run's CPU delta is measured from the sample taken by the previous run.
     */
    static CpuTimes lastSnapshot = null;

    public AppService() {
        super("AppService");
        replyMessenger = new Messenger(new ReplyHandler(this));
        waitCount = 0;
        batteryReceiver = new BatteryReceiver(this);
        serviceMessenger = null;
        connection = new CpuServiceConnection(this);
        // Registration and binding use the static CPULoggerService.instance as context, not this
        // service.
        context = CPULoggerService.instance;
        waitCount = 0;

        // If registration throws, receiverRegistered stays false, so the next instance tries
        // again.
        if (!receiverRegistered) {
            try {
                context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                receiverRegistered = true;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Saves the time sample before anything else, so minutesApart in doWakefulWork counts again
     * from zero after every command. Nothing is sent while CPULoggerService.isReady() returns
     * true.
     */
    private void sendCommand(int command) {

        try {
            DeviceUtils.saveLastTimeSample(this);

            if (!CPULoggerService.isReady()) {

                DeviceUtils.logMessage("Sending message to CPU Monitor Service:" + command);

                if (!bound)
                    try {
                        if (!bound) {
                            final Intent intent = new Intent(context, CPULoggerService.class);
                            // Binding completes on the main thread; this worker waits up to
                            // about 5.5 s for onServiceConnected to set serviceMessenger.
                            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                            bound = true;
                            waitCount = 0;
                            // The loop also ends as soon as onServiceConnected sets
                            // serviceMessenger.
                            while (serviceMessenger == null && waitCount <= 10) {
                                Thread.sleep(500);
                                waitCount = waitCount + 1;
                            }
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                        DeviceUtils.logException(ex.getMessage(), ex);
                    }

                // If the messenger never arrived within the wait, the command is dropped for this
                // run.
                if (bound && serviceMessenger != null) {
                    try {
                        final Message msg = Message.obtain(null, command, 0, 0);
                        msg.replyTo = replyMessenger;
                        serviceMessenger.send(msg);
                    } catch (RemoteException e) {
                        DeviceUtils.logException(e.getMessage(), e);
                    }
                }

                // Unbinding also runs when no messenger arrived; clearing bound makes the next
                // call bind again.
                if (bound) {
                    try {
                        if (bound) {
                            if (serviceMessenger != null) {
                                try {
                                    final Message msg = Message.obtain(null, 2);
                                    msg.replyTo = replyMessenger;
                                    serviceMessenger.send(msg);
                                } catch (RemoteException e) {
                                    // There is nothing special we need to do if the service has crashed.
                                }
                            }
                            context.unbindService(connection);
                            bound = false;
                        }
                    } catch (Exception e) {
                        DeviceUtils.logException(e.getMessage(), e);
                    }
                }

            } else
                DeviceUtils.logMessage("Blocked Act:" + command);
        } catch (Exception e) {
            e.printStackTrace();

            DeviceUtils.logException(e.getMessage(), e);
        }
    }

    @Override
    protected final void doWakefulWork(Intent intent) {
        String logText = "";
        // Skips the whole check while the logger service reports ready.
        if (CPULoggerService.isReady()) {
            DeviceUtils.logMessage("APSVC:BUSY");
            return;
        }
        int cpuLimit = BigBrotherActivity.autoSaverCpu;
        int minutesLimit = BigBrotherActivity.autoSaverCpuTime;
        String strLimit = BigBrotherActivity.battTempLimit;

        // minutes since the last saved time sample
        long lastMillis = DeviceUtils.getLastTimeSample(this);
        // For example, a gap of 450,000 ms gives 450 s and, by integer division, 7 minutes.
        int secondsApart = (int) ((SystemClock.elapsedRealtime() - lastMillis) / 1000);
        int minutesApart = secondsApart / 60;

        final String buildReport;
        try {
            CpuTimes currentTimes;
            int usage;
            int high;
            SystemInfo sysInfo = new SystemInfo();
            // On the first run the baseline is read here, so the delta covers the 100 ms pause.
            if (lastSnapshot == null) lastSnapshot = sysInfo.getCpuTimes();
            Thread.sleep(100);

            currentTimes = sysInfo.getCpuTimes();

            // When idle time has not moved, usage counts as 100%, which also avoids dividing zero
            // by zero. For example, an idle delta of 30 against a total delta of 120 gives 1 -
            // 0.25 = 0.75, so usage is 75.
            float utilpct = (currentTimes.getIdleTime() == lastSnapshot.getIdleTime()) ?
                    1.0F :
                    1.0F -
                            ((float) (currentTimes.getIdleTime() - lastSnapshot.getIdleTime()) /
                                    (currentTimes.getTotalTime() - lastSnapshot.getTotalTime()));

            usage = (int) (utilpct * 100F);
            // The next run's baseline is this fresh read, taken after the calculation.
            lastSnapshot = sysInfo.getCpuTimes();

            // A run below the limit saves the time sample. minutesApart therefore counts time
            // since the last low reading or last command, and command 20 needs at least minutesLimit of
            // those minutes at or above cpuLimit.
            if (usage >= cpuLimit) {

                // Example: a limit of 80% for 5 minutes, with usage at 90 and minutesApart at 6,
                // sends command 20 and returns before the temperature check.
                if (minutesApart >= minutesLimit) {
                    logText = "3.CP:" + usage + " l:" + cpuLimit + " sSTA:" + minutesLimit + " mn. am:" + minutesApart;
                    DeviceUtils.logMessage(logText);
                    sendCommand(20);
                    return;
                }

                logText = "1.CU:" + usage + " lt:" + cpuLimit + " mn:" + minutesApart +
                        " mnt:" + minutesLimit;
                DeviceUtils.logMessage(logText);

            } else {
                logText = "2.CU:" + usage + " lt:" + cpuLimit + " mn:" + minutesApart +
                        " mlt:" + minutesLimit;
                DeviceUtils.logMessage(logText);
                DeviceUtils.saveLastTimeSample(AppService.this);

            }

            // see if temp check is enabled.
            if (!strLimit.equals("Disabled")) {

                // Resets the shared counter, because sendCommand may have left it at any value.
                waitCount = 0;

                // spin for a few seconds at most waiting on the broadcast receiver to update the temperature
                while ((!batteryChanged && waitCount <= 10)) {
                    Thread.sleep(500);
                    waitCount = waitCount + 1;
                }

                // convert to C from tenths of C
                int ctemp = (temperature / 10);

                // The limit string is matched against three menu resources with thresholds of 41,
                // 43 and 39 °C; any other value sends nothing. A reading of 425 gives 42, which
                // meets the 41 limit but not the 43 one.
                if (strLimit.equals(getString(R.string.mnuBattTemp106))) {

                    if (ctemp >= 41) {
                        DeviceUtils.logMessage("**Auto Starting Capture, temp:" + 41);
                        sendCommand(21);
                        return;
                    }
                } else if (strLimit.equals(getString(R.string.mnuBattTemp110))) {

                    if (ctemp >= 43) {
                        DeviceUtils.logMessage("**Auto Starting Capture, temp:" + 43);
                        sendCommand(21);
                    }

                } else if (strLimit.equals(getString(R.string.mnuBattTemp102))) {

                    if (ctemp >= 39) {
                        DeviceUtils.logMessage("**Auto Starting Capture, temp:" + 39);
                        sendCommand(21);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();

            // On any failure, the message and SystemInfo's report are logged together; this is the
            // only place buildReport is assigned.
            buildReport = e.getMessage() + "\r\n" +
                    SystemInfo
                            .buildReport(AppService.this);

            DeviceUtils.logMessage(buildReport);
        }
    }
}
