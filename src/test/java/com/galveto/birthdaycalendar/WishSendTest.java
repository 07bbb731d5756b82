/*
 * Tests WishSendActivity as MainActivity opens it for a phone number, an email address or an empty
 * number, with the default wish read from preferences. send() taps the send menu item and returns
 * the intent started next. Each screen's outcome is therefore read from one intent: an SMS view,
 * an email chooser or a plain share chooser. The remove-ads preference decides whether the ad
 * container holds an AdView or stays empty and hidden.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WishSendTest {

    static Intent send(WishSendActivity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_wish_edit_send));
        return shadowOf(screen).getNextStartedActivity();
    }

    static String text(WishSendActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aWishGoesBySmsByMailOrThroughTheShareChooser() {
        MainActivity main = TestApp.startMain();
        // The default wish preference fills the message field of the send screens opened
        // afterwards.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(main.getString(R.string.pref_default_wish_key), "Many happy returns!").commit();

        main.onBirthdayMessageListener("+15550001");
        WishSendActivity sms = TestApp.follow(main, WishSendActivity.class);
        assertEquals("Many happy returns!", text(sms, R.id.wish_send_message));
        assertEquals("+15550001", text(sms, R.id.wish_send_to));
        ViewGroup ad = sms.findViewById(R.id.wish_send_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof AdView);
        Intent sent = send(sms);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The number goes into the sms: URI and the message into the "sms_body" extra.
        assertEquals("sms:+15550001", sent.getDataString());
        assertEquals("Many happy returns!", sent.getStringExtra("sms_body"));

        // This is set before the email screen opens, so that screen builds no ad.
        main.getSharedPreferences("pref_remove_ads", 0).edit().putBoolean("ads_removed", true).commit();
        main.onBirthdayEmailListener("ann@example.com");
        WishSendActivity mail = TestApp.follow(main, WishSendActivity.class);
        assertEquals(0, ((ViewGroup) mail.findViewById(R.id.wish_send_ad)).getChildCount());
        assertEquals(View.GONE, mail.findViewById(R.id.wish_send_ad).getVisibility());
        ((TextView) mail.findViewById(R.id.wish_send_message)).setText("Dear Ann, happy birthday!");
        // Email goes through a chooser wrapping an ACTION_SENDTO intent.
        Intent chooser = send(mail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mailTo = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mailTo.getAction());
        assertEquals("mailto:", mailTo.getDataString());
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailFilter = new IntentFilter(Intent.ACTION_SENDTO);
        mailFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mailFilter.addDataScheme("mailto");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, mailFilter);
        // A mail app with a SENDTO, DEFAULT, mailto filter is registered to show that the bare
        // "mailto:" intent resolves. The recipient travels in EXTRA_EMAIL, not in the URI.
        assertEquals(1, main.getPackageManager().queryIntentActivities(mailTo, 0).size());
        assertArrayEquals(new String[]{"ann@example.com"}, mailTo.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.happy_birthday), mailTo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Dear Ann, happy birthday!", mailTo.getStringExtra(Intent.EXTRA_TEXT));

        // A person without a number: no recipient, the share chooser.
        main.onBirthdayMessageListener("");
        WishSendActivity share = TestApp.follow(main, WishSendActivity.class);
        // The recipient row is hidden, and sending falls back to ACTION_SEND with the message as
        // EXTRA_TEXT.
        assertEquals(View.GONE, share.findViewById(R.id.wish_send_ll).getVisibility());
        chooser = send(share);
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("Many happy returns!", text.getStringExtra(Intent.EXTRA_TEXT));
    }
}
