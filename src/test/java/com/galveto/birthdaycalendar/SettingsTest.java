/*
 * Drives SettingsActivity as a user would and checks that each choice is written to the default
 * SharedPreferences and takes effect. The choices covered are the daily alarm time, the default
 * wish (shown as a summary and later prefilled in WishSendActivity), the notification switches and
 * the night mode. screen finds the preference fragment in android.R.id.content, open clicks a
 * preference and returns the newest dialog, and choose picks an item in such a list dialog. All
 * three helpers need the settings field, which the test sets after the drawer starts
 * SettingsActivity.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Controller of the SettingsActivity started from the drawer; null until the test builds it,
     * so the helpers can only run after that.
     */
    private ActivityController<SettingsActivity> settings;

    /**
     * Looks the fragment up anew on each call because the theme change recreates the activity and
     * its fragment, and a held reference would point at the old screen.
     */
    private PreferenceFragmentCompat screen() {
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference and returns the dialog it opens. */
    private <T> T open(String key) {
        screen().findPreference(key).performClick();
        // Idles the looper so the dialog is actually shown before ShadowDialog is asked for the
        // latest one; the unchecked cast takes the caller's type, so a mismatch fails at the
        // caller's assignment.
        TestApp.idle(0);
        return (T) ShadowDialog.getLatestDialog();
    }

    private void choose(String key, int item) {
        AlertDialog dialog = open(key);
        ListView list = dialog.getListView();
        // performItemClick needs the row view, position and id; the view comes from getChildAt, so
        // the item must already be a laid-out child of the list.
        list.performItemClick(list.getChildAt(item), item, list.getAdapter().getItemId(item));
        // A list dialog that closes on the item click needs nothing more; one still showing waits
        // for confirmation, so its positive button is pressed.
        if (dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestApp.idle(0);
    }

    @Test
    public void settingsStoreTheChoicesAndApplyThem() {
        // The app's default preferences, read directly to check what each dialog stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        MainActivity main = TestApp.startMain();
        // Adds a person whose birthday is today with phone "555", so MainActivity later lists them
        // with the message button clicked at the end.
        TestApp.addPerson("Ann", 28, 0, "555");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // Builds SettingsActivity from the intent that the drawer's settings item started.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        // A cancelled time picker changes nothing
        this.<TimePickerDialog>open("pref_time_key").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A cancel writes nothing for the key, and assertAlarmAt(9, 0) shows the alarm still at
        // the 09:00 it had before.
        assertFalse(prefs.contains("pref_time_key"));
        TestApp.assertAlarmAt(9, 0);
        TimePickerDialog time = open("pref_time_key");
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time is stored as zero-padded text, so hour 7 and minute 5 become "07:05", and the
        // single alarm is rescheduled to that time.
        assertEquals("07:05", prefs.getString("pref_time_key", null));
        TestApp.assertAlarmAt(7, 5);

        AlertDialog wish = open("pref_default_wish_key");
        ((EditText) wish.findViewById(android.R.id.edit)).setText("Many happy returns!");
        wish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertEquals("Many happy returns!", screen().findPreference("pref_default_wish_key").getSummary());

        choose("pref_notification_tone_key", 1);
        // Each click toggles one switch; the defaults passed to getBoolean below are the opposite
        // of the expected value, so a key that was never written fails the check.
        screen().findPreference("pref_notification_one_day_key").performClick();
        screen().findPreference("pref_notification_one_week_key").performClick();
        screen().findPreference("pref_vibrate_key").performClick();
        // Item 1 of the tone list stores an empty string.
        assertEquals("", prefs.getString("pref_notification_tone_key", null));
        assertFalse(prefs.getBoolean("pref_notification_one_day_key", true));
        assertEquals(true, prefs.getBoolean("pref_notification_one_week_key", false));
        assertFalse(prefs.getBoolean("pref_vibrate_key", true));

        // Item 2 is "Dark", which sets AppCompat's default night mode to MODE_NIGHT_YES and
        // recreates the screen.
        choose("pref_theme_key", 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The screen is created again in the dark theme
        assertEquals("Dark", screen().findPreference("pref_theme_key").getSummary());
        // The wish summary still shows the saved text after the recreation.
        assertEquals("Many happy returns!", screen().findPreference("pref_default_wish_key").getSummary());

        // Back from settings starts MainActivity, which follow builds; the person's message button
        // then opens WishSendActivity prefilled with the new default wish.
        settings.get().onBackPressed();
        main = TestApp.follow(settings.get(), MainActivity.class);
        main.findViewById(R.id.item_person_today_message).performClick();
        WishSendActivity send = TestApp.follow(main, WishSendActivity.class);
        assertEquals("Many happy returns!", ((EditText) send.findViewById(R.id.wish_send_message)).getText().toString());
    }
}
