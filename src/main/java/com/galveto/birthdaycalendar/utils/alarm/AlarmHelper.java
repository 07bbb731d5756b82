/*
 * Schedules a repeating daily broadcast to AlarmReceiver at a time of day kept in the default
 * shared preferences, and checks whether that broadcast is already registered. The scheduling
 * intent and the lookup intent both use AlarmReceiver, the same action and request code 0, so the
 * lookup finds the PendingIntent the scheduler created. startAlarm(Context) reads the stored time
 * through getAlarmTime and passes its hour and minute to the overload that does the scheduling.
 */
package com.galveto.birthdaycalendar.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.utils.time.SimpleTime;
import com.galveto.birthdaycalendar.utils.time.TimeUtils;

import java.util.Calendar;

public class AlarmHelper {
    /**
     * AlarmReceiver compares incoming actions against this value, ignoring case, to tell the alarm
     * apart from boot and clock broadcasts.
     */
    public static String Action_BirthdayNotification = "com.galveto.birthdaycalendar.notification";

    /**
     * Together with the intent's component and action, this code identifies the PendingIntent, so
     * getOldAlarmIntent must use the same value to find the registered alarm.
     */
    private static final int BirthdayNotification_Alarm_RequestCode = 0;

    /**
     * Returns false only when the system gives no AlarmManager; otherwise it registers the alarm
     * and returns true.
     */
    public static boolean startAlarm(Context context, int Hour, int Minute) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction(Action_BirthdayNotification);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
            // there; below that, FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the
            // same request code.
            int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                    PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;

            PendingIntent pi = PendingIntent.getBroadcast(context, BirthdayNotification_Alarm_RequestCode, intent, pendingIntentFlags);

            // Get the current time
            Calendar calendar = Calendar.getInstance();
            // Only the hour, minute and second are overwritten below, so the date stays today in
            // the default time zone and milliseconds keep their current value.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, Hour);
            calendar.set(Calendar.MINUTE, Minute);
            calendar.set(Calendar.SECOND, 0);

            // Example: at 09:30 with Hour 9 and Minute 0, today's 09:00 has passed, so the first
            // trigger moves to 09:00 tomorrow; an exactly equal time also counts as passed.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) // set for next day
                calendar.add(Calendar.DATE, 1);

            // RTC_WAKEUP uses wall-clock time and wakes the device; INTERVAL_DAY repeats every 24
            // hours from the first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);      //Repeat every 24 hours
            return true;
        }
        return false;
    }

    /**
     * Whether an AlarmManager was found is not reported to the caller.
     */
    public static void startAlarm(Context context) {
        SimpleTime time = getAlarmTime(context);
        startAlarm(context, time.Hour, time.Minute);
    }

    /**
     * Start alarm if OldPendingIntent doesn't exists
     * @param context Context
     */
    public static void verifyAlarm(Context context){
        // A null result means no matching PendingIntent exists, so the alarm is scheduled;
        // otherwise nothing changes, even if the stored time has since changed.
        PendingIntent old = getOldAlarmIntent(context);
        if(old==null)
            startAlarm(context);
    }

    /**
     * Get pendingIntent for existing alarm
     * @param context Context
     * @return PendingIntent
     */
    private static PendingIntent getOldAlarmIntent(Context context){
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(Action_BirthdayNotification);
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating one. Intent matching
        // ignores intent flags, so leaving out FLAG_ACTIVITY_NEW_TASK still matches the scheduled
        // intent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE
                : PendingIntent.FLAG_NO_CREATE;
        return PendingIntent.getBroadcast(context, BirthdayNotification_Alarm_RequestCode, intent, flags);
    }

    public static SimpleTime getAlarmTime(Context context){
        // Used when the preference key has no value; both the key and the default come from string
        // resources, and TimeUtils.getSimpleTime parses the result.
        String defaultTime = context.getString(R.string.pref_time_default);
        String timeString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_time_key), defaultTime);
        return TimeUtils.getSimpleTime(timeString);
    }
}
