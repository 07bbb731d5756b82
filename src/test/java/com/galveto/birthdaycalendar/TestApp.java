package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;

import com.galveto.birthdaycalendar.room.AppDatabase;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.utils.alarm.AlarmHelper;
import com.galveto.birthdaycalendar.utils.alarm.AlarmReceiver;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user does: from SplashActivity, following each activity the app starts.
 */
public final class TestApp {

    /** The activity that {@link #follow} showed last. */
    private static ActivityController<? extends Activity> shown;

    private TestApp() {
    }

    /**
     * Forgets the app's singletons that outlive a test in Robolectric's sandbox: the Room database
     * (whose file each test gets anew), the in-memory Firestore replacement, the factory of
     * AndroidViewModels (which would hand them the Application of an earlier test), AppCompat's
     * list of activities and Material's snackbar queue.
     */
    public static void reset() {
        try {
            Field database = AppDatabase.class.getDeclaredField("INSTANCE");
            database.setAccessible(true);
            AppDatabase open = (AppDatabase) database.get(null);
            if (open != null) {
                open.close();
            }
            database.set(null, null);
            // lifecycle's AndroidViewModelFactory keeps the first test's Application, whose files
            // (the database among them) would otherwise serve every later test.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            // AppCompat recreates every activity it still knows of when the night mode changes,
            // earlier tests' activities among them.
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
            Field firestore = FirebaseFirestore.class.getDeclaredField("instance");
            firestore.setAccessible(true);
            firestore.set(null, null);
            // Material's SnackbarManager keeps an earlier test's snackbar as the one shown, and
            // shows a new one only after that has animated out.
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches SplashActivity, lets the splash pass and returns the MainActivity it opens. */
    public static MainActivity startMain() {
        reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2000);
        return follow(splash, MainActivity.class);
    }

    /** Builds and shows the activity that {@code from} started last; it must be of class {@code expected}. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        shown = Robolectric.buildActivity(expected, next).setup();
        idle(0);
        return expected.cast(shown.get());
    }

    /**
     * Turns the phone to landscape while the activity that {@link #follow} showed last is on screen, as the system does:
     * one locked to portrait stays as it is, any other gets the new configuration. Returns the activity shown then.
     */
    public static Activity turn() throws PackageManager.NameNotFoundException {
        Activity activity = shown.get();
        if (activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation
                != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers("+land");
            shown.configurationChange();
        }
        idle(0);
        return shown.get();
    }

    /** Re-creates the activity that {@link #follow} showed last from its saved state, as after a process death; returns the new one. */
    public static Activity recreate() {
        shown.recreate();
        idle(0);
        return shown.get();
    }

    /** Runs the main looper's due tasks, after letting {@code millis} pass. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code done} holds while background threads work; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(0);
            if (done.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Saves a person whose birthday is {@code daysAhead} days from today, {@code yearsAgo} years back; returns the id. */
    public static int addPerson(String name, int yearsAgo, int daysAhead, String phone) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        c.add(Calendar.YEAR, -yearsAgo);
        Person p = new Person();
        p.Name = name;
        p.Birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
        p.Phone = phone;
        return (int) new PersonDataRepository(RuntimeEnvironment.getApplication()).insertPerson(p);
    }

    /** Asserts that the one alarm is the daily reminder, next due at {@code hour:minute}; returns it. */
    public static ShadowAlarmManager.ScheduledAlarm assertAlarmAt(int hour, int minute) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar due = Calendar.getInstance();
        due.set(Calendar.HOUR_OF_DAY, hour);
        due.set(Calendar.MINUTE, minute);
        due.set(Calendar.SECOND, 0);
        if (due.getTimeInMillis() <= System.currentTimeMillis()) {
            due.add(Calendar.DATE, 1);
        }
        assertEquals(due.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmHelper.Action_BirthdayNotification, fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        return alarm;
    }
}
