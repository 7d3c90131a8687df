package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

import java.util.Calendar;

/**
 *
 * This class contains the logic of the task scheduler. It checks whether the current day and time match
 * the configured schedule and, once they do, sends action 3 to the logger service.
 *
 */
public final class SchedulerThread extends Thread {

    public Context context;							//context for handle reference
    CPULoggerService loggerService;					//handle to service that receives the action
    private boolean matched = false;				//whether we have a matched day and time
    /**
     * These flags are static, so every SchedulerThread instance shares them; a new instance resets
     * started in its constructor.
     */
    public static boolean started = false;	//job started
    public static boolean looping = true;	//status of timer
    public static boolean finished = false;	//task was finished
    /**
     * Replaced by this in the constructor, so start and interrupt act on this thread itself.
     */
    Thread worker = new Thread();					//local worker thread that performs the operation

    public SchedulerThread(Context context, CPULoggerService loggerService) {
        this.context = context;
        this.loggerService = loggerService;
        started = false;
        worker = this;
    }

    /**
     * Starts the scheduler timer
     */
    public final void startScheduler() {
        // start may only run once per Thread, so the started flag guards against a second call
        // throwing IllegalThreadStateException.
        if (!started) {
            started = true;
            worker.start();
        }
    }

    /**
     * Stops the scheduler timer but does not kill the service.
     */
    public final void stopScheduler() {
        try {
            // Interrupting wakes the worker from its sleep, which makes the loop break; looping =
            // false covers the case where it is not sleeping.
            worker.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        looping = false;
        started = false;
    }

    /**
     *
     * Method runs in worker thread and periodically checks the current time/date to see if
     * it matches the schedule the user selected.
     *
     */
    @Override
    public final void run() {
    	 new DeviceUtils();
         boolean monday = false;
         boolean tuesday = false;
         boolean wednesday = false;
         boolean thursday = false;
         boolean friday = false;
         boolean saturday = false;
         boolean sunday = false;
        finished = false;
        looping = true;
        while (looping) {
            // Indexes 1 to 7 hold Calendar day numbers for Monday to Sunday, with Sunday stored as
            // 1; unselected days stay 0, which never equals a real day value.
            int daysInt[] = new int[8];
            monday = DeviceUtils.getBooleanPreference("scheduler_monday", context, false);
            if (monday)
                daysInt[1] = Calendar.MONDAY;
            tuesday = DeviceUtils.getBooleanPreference("scheduler_tuesday", context, false);
            if (tuesday)
                daysInt[2] = Calendar.TUESDAY;
            wednesday = DeviceUtils.getBooleanPreference("scheduler_wednesday", context, false);
            if (wednesday)
                daysInt[3] = Calendar.WEDNESDAY;
            thursday = DeviceUtils.getBooleanPreference("scheduler_thursday", context, false);
            if (thursday)
                daysInt[4] = Calendar.THURSDAY;
            friday = DeviceUtils.getBooleanPreference("scheduler_friday", context, false);
            if (friday)
                daysInt[5] = Calendar.FRIDAY;
            saturday = DeviceUtils.getBooleanPreference("scheduler_saturday", context, false);
            if (saturday)
                daysInt[6] = Calendar.SATURDAY;
            sunday = DeviceUtils.getBooleanPreference("scheduler_sunday", context, false);
            if (sunday)
                daysInt[7] = Calendar.SUNDAY;
            // With no stored time, the default 0 and 0 means midnight.
            int hour = DeviceUtils.getIntPreference("scheduler_hour", context, 0);
            int minute = DeviceUtils.getIntPreference("scheduler_minute", context, 0);
            Calendar calendar = Calendar.getInstance();
            // The AM_PM value read last is not used.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int calHour = calendar.get(Calendar.HOUR_OF_DAY);
            int calMinute = calendar.get(Calendar.MINUTE);
            calendar.get(Calendar.AM_PM);
            // Preferences are reread on every pass, so edits to the schedule take effect without
            // restarting the thread.
            for (int i = 1; i <= 7; i++)
                if (daysInt[i] == day && calHour == hour && calMinute == minute && DeviceUtils.getBooleanPreference("scheduler_enabled", context, false)) {
                    looping = false;
                    matched = true;
                    break;
                }

            if (matched)
                break;
            try {
                // The sleep stays under a minute, so every matching minute is checked at least
                // once.
                Thread.sleep(30999L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
                // An interrupt ends the wait without matching, so no command is sent.
                break;
            }
        }
        finished = true;
        // The match fires only once; the thread stops itself before sending action 3.
        if (matched) {
            stopScheduler();
            try {
                if (loggerService == null) {
                	// Falls back to the static service instance when none was given at
                	// construction.
                	loggerService = CPULoggerService.instance;
                    loggerService.handleCommand(3, 0L);
                } else
                    loggerService.handleCommand(3, 0L);
            }
            catch(Exception exception)
            {
            	 String text = null;
            	 DeviceUtils.logException("ER6:"+exception.getMessage()+" MSG_ACTION:3 text:"+text, exception);
            	 exception.printStackTrace();
            }
        }
    }

}
