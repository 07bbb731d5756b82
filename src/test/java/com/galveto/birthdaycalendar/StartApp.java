/*
 * Starts SplashActivity and lets two seconds of main-looper time pass. It then asserts that
 * MainActivity was started, builds that activity from the same intent and renders its decor view
 * to a PNG through screenshot. NATIVE graphics mode lets Bitmap and Canvas draw real pixels. The
 * qualifiers fix the screen at 411 by 891 dp at xxhdpi (3 pixels per dp), so the image is 1233 by
 * 2673 pixels.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (not a test: the plain test command leaves it out). Launches SplashActivity, lets
 * the 2-second splash pass, follows to MainActivity and writes a PNG of its screen under target/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity only after its two-second wait, so the started intent is
        // available only after idling for that long.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("SplashActivity did not open MainActivity", next);
        assertEquals("SplashActivity did not open MainActivity", MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // A further second lets MainActivity's posted work run before its view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        File png = screenshot(main.get().getWindow().getDecorView(), "main.png");
        System.out.println("MainActivity screen: " + png.getAbsolutePath());
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its laid-out size, so the view must be measured
     * first; zero width or height makes createBitmap throw. The PNG is written to
     * target/screenshots relative to the working directory.
     */
    static File screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name);
        // Creates the directory when missing; its result is not checked, so a failure shows when
        // the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
