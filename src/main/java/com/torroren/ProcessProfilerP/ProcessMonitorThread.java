/*
 * Runs a background loop that looks for the process named android.process.media and kills it,
 * logging its pid. It checks every minute at first and every four minutes later. startMonitor sets
 * the shared flags and starts this same thread. stopMonitor clears them and interrupts the sleep
 * so the loop ends. The flags are static, so they are shared by every instance.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Date;
import java.util.List;

public final class ProcessMonitorThread extends Thread {

    public Context context;
    public static volatile boolean monitoring = false;
    /**
     * Static, so stopMonitor on any instance ends the loop of every instance still running.
     */
    public static volatile boolean running = true;
    public static boolean paused = false;
    Thread worker = new Thread();
    CPULoggerService service;

    public ProcessMonitorThread(Context context, CPULoggerService serv) {
        this.context = context;
        this.service = serv;
        this.monitoring = false;
        // worker is this thread itself, so startMonitor starts this thread's own run. A second
        // startMonitor on the same instance throws IllegalThreadStateException from Thread.start.
        this.worker = this;
    }

    /**
     * Only the first process named android.process.media is killed, and the loop then breaks. If
     * none is found, nothing happens.
     */
    private void killMediaProcess() {
        Context context = this.context;
        ActivityManager processManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = processManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : procs) {
            if ("android.process.media".equals(process.processName)) {
                android.os.Process.killProcess(process.pid);
                com.torroren.ProcessProfilerP.data.DeviceUtils.logMessage("KIA:android.process.media " + String.valueOf(process.pid));
                break;
            }
        }
    }

    public final void startMonitor() {
        com.torroren.ProcessProfilerP.data.DeviceUtils.logMessage("KIASTR");
        this.monitoring = true;
        this.running = true;
        worker.start();
    }

    /**
     * Clearing running, then interrupting a sleeping loop, makes it exit.
     */
    public final void stopMonitor() {
        com.torroren.ProcessProfilerP.data.DeviceUtils.logMessage("KIASTO2");
        this.running = false;
        this.monitoring = false;
        try {
            this.worker.interrupt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void run() {
        long startTime = new Date().getTime();
        long now = 0;
        boolean changed = false;

        // Check every minute for the first 15 minutes, then every 4 minutes
        while (this.running) {
            this.monitoring = true;
            // The kill runs before each sleep, so the first one happens as soon as the thread
            // starts.
            killMediaProcess();

            now = new Date().getTime();
            long elapsedTime = now - startTime;
            if (!changed) {
                // With checks at about minutes 0 through 15, the first pass past 900000 ms (around
                // minute 16) latches changed. From then on, every sleep is 240000 ms. An
                // interrupted sleep is swallowed, and the while test then sees running.
                if (elapsedTime > 900000) {
                    changed = true;
                    try {
                        this.sleep(240000);
                    } catch (InterruptedException e) {
                    }
                } else {
                    try {
                        this.sleep(60000);//1 minute
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                try {
                    this.sleep(240000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
