/*
 * Robolectric tests of what the app sets up when the main screen starts: its tabs and first
 * fragment, the night mode taken from the stored theme preference, and the daily reminder alarm
 * taken from the stored time preference. Each test writes the default shared preferences before
 * TestApp.startMain, so the values are stored before the start reads them.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.galveto.birthdaycalendar.fragments.BirthdayListFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The default shared preferences of the test application, so values committed here are in the
     * store that startMain reads.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void splashOpensMainActivityOnTheBirthdaysTab() {
        MainActivity main = TestApp.startMain();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        // The main screen holds four tabs and opens on the first one, which puts a
        // BirthdayListFragment in the container.
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BirthdayListFragment);
        // No time stored: the reminder is due at the default 9:00
        TestApp.assertAlarmAt(9, 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void storedDarkThemeAndReminderTimeApplyAtStart() {
        // commit writes synchronously, so both values are stored before startMain runs; the theme
        // "dark" maps to MODE_NIGHT_YES and "07:30" sets the alarm to 7:30.
        prefs.edit().putString("pref_theme_key", "dark").putString("pref_time_key", "07:30").commit();
        TestApp.startMain();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        TestApp.assertAlarmAt(7, 30);
    }

    @Test
    public void oldBooleanThemeIsDroppedAndLightFollowsItsChoice() {
        // A boolean stored under the theme key: the start removes the key and falls back to
        // following the system setting.
        prefs.edit().putBoolean("pref_theme_key", true).commit();
        TestApp.startMain();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertFalse(prefs.contains("pref_theme_key"));
        // A second start in the same test shows that the string "light" maps to MODE_NIGHT_NO once
        // the old value is gone.
        prefs.edit().putString("pref_theme_key", "light").commit();
        TestApp.startMain();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
