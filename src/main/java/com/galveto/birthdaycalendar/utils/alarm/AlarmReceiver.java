/*
 * Reschedules the daily alarm through AlarmHelper after boot or a change of clock or time zone.
 * For the alarm's own action, it builds a NotificationUtils and, on API 31 and above, registers
 * the alarm again. It ignores any other action.
 */
package com.galveto.birthdaycalendar.utils.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galveto.birthdaycalendar.utils.NotificationUtils;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action) ||
                Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equalsIgnoreCase(action)) {       // Part of boot
            AlarmHelper.startAlarm(context);                                        // Start alarm
        } else {                                                                    // Part of alarm
            if (AlarmHelper.Action_BirthdayNotification.equalsIgnoreCase(action)) {
                // The instance is not kept; only the constructor's effects matter.
                new NotificationUtils(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {        // On API 31 and above
                    AlarmHelper.startAlarm(context);                            // the alarm is scheduled again
                }
            }
        }
    }
}
