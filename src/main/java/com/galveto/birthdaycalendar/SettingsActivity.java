/*
 * Settings screen that places a preference fragment directly over the window's content root. The
 * fragment loads pref_settings and attaches listeners. A new reminder time is accepted only if
 * AlarmHelper reschedules the alarm. A theme choice switches night mode at once and updates its
 * summary. The default wish text is mirrored into its summary, and the tone preference defaults to
 * the system notification sound. A picked ringtone returned via onActivityResult is written
 * straight into shared preferences. Leaving the screen always opens MainActivity with a slide
 * animation.
 */
package com.galveto.birthdaycalendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.galveto.birthdaycalendar.utils.alarm.AlarmHelper;
import com.takisoft.preferencex.PreferenceFragmentCompat;
import com.takisoft.preferencex.RingtonePreference;
import com.takisoft.preferencex.TimePickerPreference;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        // No layout is inflated; the fragment fills android.R.id.content itself.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferenceFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through the overridden onBackPressed below, so it also opens MainActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity with a left-to-right transition instead of only popping this
        // screen.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        finish();
        super.onBackPressed();
    }

    public static class MainPreferenceFragment extends PreferenceFragmentCompat {
        /**
         * Request code that onActivityResult matches to recognise a ringtone-picker result.
         */
        private final int REQUEST_CODE_ALERT_RINGTONE = 33943;

        @Override
        public void onCreatePreferencesFix(Bundle bundle, String rootKey) {
            setPreferencesFromResource(R.xml.pref_settings, rootKey);

            TimePickerPreference time = ((TimePickerPreference) findPreference(getString(R.string.pref_time_key)));
            if (time != null) {
                // Returning false rejects the change, so the stored time stays as it was when the
                // fragment is detached or AlarmHelper.startAlarm reports failure.
                time.setOnPreferenceChangeListener((preference, newValue) -> {
                    Context context = getContext();
                    if (context == null) {
                        return false;
                    }

                    // The new value arrives as a TimeWrapper holding a 24-hour hour and minute
                    // pair.
                    TimePickerPreference.TimeWrapper t = (TimePickerPreference.TimeWrapper) newValue;
                    return AlarmHelper.startAlarm(context, t.hour, t.minute);
                });
            }

            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.pref_theme_key));
            if (listPreference != null) {
                // The summary shows the label of the currently stored entry.
                listPreference.setSummary(listPreference.getEntry());
            }
            listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // Alias index 2 means always dark and index 1 always light; anything else,
                // including index 0, follows the system. The summary is read from themeMode at the
                // same index, so both arrays must stay parallel. SplashActivity applies the same
                // mapping at startup.
                if (newValue.equals(getResources().getStringArray(R.array.themeModeAlias)[2])) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    listPreference.setSummary(getResources().getStringArray(R.array.themeMode)[2]);
                } else if (newValue.equals(getResources().getStringArray(R.array.themeModeAlias)[1])) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    listPreference.setSummary(getResources().getStringArray(R.array.themeMode)[1]);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    listPreference.setSummary(getResources().getStringArray(R.array.themeMode)[0]);
                }
                // The change is always accepted, so the list preference stores the new alias
                // itself.
                return true;
            });

            EditTextPreference editText = (EditTextPreference) findPreference(getString(R.string.pref_default_wish_key));
            if (editText != null) {
                // The summary starts as the stored wish text and then follows each edit.
                editText.setSummary(editText.getText());
                editText.setOnPreferenceChangeListener((preference, newValue) -> {
                    editText.setSummary((String) newValue);
                    return true;
                });
            }
            RingtonePreference ringtonePreference = (RingtonePreference) findPreference(
                    getString(R.string.pref_notification_tone_key));
            if (ringtonePreference != null) {
                // Uses the system's default notification sound URI, as a string, as the
                // preference's default.
                ringtonePreference.setDefaultValue(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only results for REQUEST_CODE_ALERT_RINGTONE that carry data are handled here; every
            // other result goes to the superclass.
            if (requestCode == REQUEST_CODE_ALERT_RINGTONE && data != null) {
                Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (ringtone != null) {
                    setRingtonePreferenceValue(ringtone.toString());
                } else {
                    // The picker returns a null URI for the silent choice, which is stored as an
                    // empty string.
                    setRingtonePreferenceValue("");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        private void setRingtonePreferenceValue(String s) {
            String key = getString(R.string.pref_notification_tone_key);
            Preference ringtonePreference = findPreference(key);
            if (ringtonePreference != null) {
                // Writes under the same key the preference uses; apply() commits in memory at once
                // and saves to disk in the background.
                ringtonePreference.getSharedPreferences().edit().putString(key, s).apply();
            }
        }

        /**
         * Returns the stored tone URI string. The default notification URI is used when the key is
         * absent or the preference is not found. A stored empty string (silent) is returned as is.
         */
        private String getRingtonePreferenceValue() {
            String key = getString(R.string.pref_notification_tone_key);
            String defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
            String value = defaultRingtone;
            Preference ringtonePreference = findPreference(key);
            if (ringtonePreference != null) {
                value = ringtonePreference.getSharedPreferences().getString(key, defaultRingtone);
            }
            return value;
        }

    }
}
