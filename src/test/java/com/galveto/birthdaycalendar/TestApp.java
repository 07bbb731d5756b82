package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.galveto.birthdaycalendar.room.AppDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import java.util.concurrent.TimeUnit;

/**
 * Runs the app as a user does: from SplashActivity, following each activity the app starts.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Forgets the app's singletons that outlive a test in Robolectric's sandbox: the Room database
     * (whose file each test gets anew) and the in-memory Firestore replacement.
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
            Field firestore = FirebaseFirestore.class.getDeclaredField("instance");
            firestore.setAccessible(true);
            firestore.set(null, null);
            // The view models' factory keeps the first test's Application, which they open the
            // database with.
            ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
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
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle(0);
        return activity;
    }

    /** Runs the main looper's due tasks, after letting {@code millis} pass. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
