/*
 * Checks the daily reminder: the app schedules an alarm at start, and firing it posts
 * notifications for birthdays today, tomorrow and, when switched on, in the next week. fireAlarm
 * sends the alarm's PendingIntent, then collects every posted notification by title after checking
 * that its channel exists. The fields share the application context, its default preferences and
 * the notification manager across tests. The last test checks that boot and time-change broadcasts
 * schedule the alarm again at the time stored in preferences.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Fires the alarm the app scheduled at its start; returns the posted reminders by title. */
    private Map<String, Notification> fireAlarm() throws Exception {
        // Finds the alarm set for 9:00 and runs its operation as the alarm would.
        TestApp.assertAlarmAt(9, 0).operation.send();
        TestApp.idle(0);
        Map<String, Notification> posted = new HashMap<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Android drops a notification whose channel does not exist
            assertNotNull(manager.getNotificationChannel(n.getChannelId()));
            posted.put(n.extras.getString(Notification.EXTRA_TITLE), n);
        }
        return posted;
    }

    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void alarmPostsTodaysTomorrowsAndNextWeeksBirthdays() throws Exception {
        TestApp.startMain();
        prefs.edit().putBoolean("pref_notification_one_week_key", true).commit();
        // By the expected titles, the third argument puts the birthday that many days from today:
        // 0 is today, 1 tomorrow, 3 and 7 within the next week, and 9 in none.
        TestApp.addPerson("Ann", 28, 0, null);
        TestApp.addPerson("Bob", 4, 0, null);
        TestApp.addPerson("Ada", 8, 0, null);
        int cid = TestApp.addPerson("Cid", 12, 1, null);
        TestApp.addPerson("Dan", 20, 3, null);
        TestApp.addPerson("Eve", 32, 7, null);
        TestApp.addPerson("Fay", 4, 9, null);
        Map<String, Notification> posted = fireAlarm();
        Notification today = posted.get("Birthdays today");
        // Three people today: the short text names the first two by name order and counts the
        // rest, while the big text names all three.
        assertEquals("Ada, Ann and 1 other", text(today, Notification.EXTRA_TEXT));
        assertEquals("Ada, Ann and Bob", text(today, Notification.EXTRA_BIG_TEXT));
        // A reminder for several people opens the main screen; one for a single person opens that
        // person's details with their id.
        assertEquals(MainActivity.class.getName(), tap(today).getComponent().getClassName());
        Intent tomorrow = tap(posted.get("Birthdays tomorrow"));
        assertEquals(PersonDetailsActivity.class.getName(), tomorrow.getComponent().getClassName());
        assertEquals(cid, tomorrow.getIntExtra("id", 0));
        // Days 3 and 7 fall in the next week; day 9 does not, and tomorrow's Cid is not repeated
        // here.
        assertEquals("Dan and Eve", text(posted.get("Birthdays in the next week"), Notification.EXTRA_TEXT));
        // From Android 12 on the fired alarm is set again
        TestApp.assertAlarmAt(9, 0);
    }

    @Test
    public void eachSinglePersonReminderOpensItsOwnPersonOnItsOwnChannel() throws Exception {
        TestApp.startMain();
        int ann = TestApp.addPerson("Ann", 28, 0, null);
        int cid = TestApp.addPerson("Cid", 12, 1, null);
        TestApp.addPerson("Dan", 20, 3, null);
        Map<String, Notification> posted = fireAlarm();
        // The next-week switch is off by default
        assertEquals(2, posted.size());
        assertEquals(ann, tap(posted.get("Birthdays today")).getIntExtra("id", 0));
        assertEquals(cid, tap(posted.get("Birthdays tomorrow")).getIntExtra("id", 0));
    }

    @Test
    public void nothingIsPostedWhenNobodyMatchesOrTheSwitchIsOff() throws Exception {
        TestApp.startMain();
        // With the one-day switch off, Cid's tomorrow birthday posts nothing, and Fay's day 9 is
        // outside every window.
        prefs.edit().putBoolean("pref_notification_one_day_key", false).commit();
        TestApp.addPerson("Cid", 12, 1, null);
        TestApp.addPerson("Fay", 4, 9, null);
        assertTrue(fireAlarm().isEmpty());
        // With the switch on, tomorrow's reminder is posted even with nobody today
        prefs.edit().putBoolean("pref_notification_one_day_key", true).commit();
        assertEquals(1, fireAlarm().size());
    }

    @Test
    public void bootAndTimeChangeScheduleTheAlarmAgain() {
        TestApp.reset();
        // The stored time 18:45 must be used in place of the 9:00 seen in the other tests.
        prefs.edit().putString("pref_time_key", "18:45").commit();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED}) {
            // Cancels every scheduled alarm first, so each broadcast has to schedule one itself.
            shadowOf(alarms).getScheduledAlarms().forEach(a -> alarms.cancel(a.operation));
            app.sendBroadcast(new Intent(action));
            TestApp.idle(0);
            TestApp.assertAlarmAt(18, 45);
        }
    }
}
