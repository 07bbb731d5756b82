/*
 * Launch screen that applies the saved theme before anything is drawn, clears a legacy theme
 * value, checks the reminder alarm, then opens MainActivity after a two-second delay. The night
 * mode is set before super.onCreate so the first window already uses it.
 */
package com.galveto.birthdaycalendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.galveto.birthdaycalendar.utils.alarm.AlarmHelper;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String[] themes = getResources().getStringArray(R.array.themeModeAlias);
        String theme = null;
        try {
            // getString throws ClassCastException when the stored value is not a String. The
            // exception is swallowed and theme stays null, which falls back to following the
            // system below.
            theme = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_theme_key), themes[0]);
        } catch (Exception e) {
        }
        // The index mapping matches SettingsActivity: 2 dark, 1 light, anything else system; it
        // only applies when exactly three aliases exist.
        if (theme != null && themes.length == 3) {
            if (theme.equals(themes[2])) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if (theme.equals(themes[1])) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        // An older boolean value under the theme key is dropped
        try {
            if (PreferenceManager.getDefaultSharedPreferences(this).contains(getString(R.string.pref_theme_key)) &&
                    PreferenceManager.getDefaultSharedPreferences(this).getAll().get(getString(R.string.pref_theme_key)) instanceof Boolean)
                PreferenceManager.getDefaultSharedPreferences(this).edit().remove(getString(R.string.pref_theme_key)).commit();
        } catch (Exception ignored) { }

        super.onCreate(savedInstanceState);
        AlarmHelper.verifyAlarm(this);
        setContentView(R.layout.activity_splash);

        // Posts to the main thread; after 2000 ms MainActivity starts and the splash is removed
        // from the back stack.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();

        }, 2000);
    }
}
