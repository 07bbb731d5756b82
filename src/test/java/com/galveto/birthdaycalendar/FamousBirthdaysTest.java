/*
 * Checks today's famous birthdays: documents written to the Firestore collection "Birthdays",
 * keyed by month and day, reach the list's today header when the app starts from the splash
 * screen, and a card opens its profile with link rows. person builds one map from key-value pairs
 * and day stores a list of them under a day's key. forgetToday clears the repository's cached list
 * for today before and after each test.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.room.OnlineBirthdaysDataRepository;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FamousBirthdaysTest {

    /**
     * An android.resource URI to a bundled drawable, used as every person's image.
     */
    static final String IMAGE = "android.resource://com.galveto.birthdaycalendar/drawable/profile_pic_blank";

    /**
     * Arguments are read in pairs, key then value; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> person(String... fields) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
        }
        return map;
    }

    static void day(Calendar day, Object... people) {
        Map<String, Object> document = new HashMap<>();
        document.put("birthdays", Arrays.asList(people));
        // One document per day under the "Birthdays" collection, with the people in its
        // "birthdays" field in the order given.
        FirebaseFirestore.getInstance().collection("Birthdays").document(key(day)).set(document);
    }

    static String key(Calendar day) {
        // Month then day with two digits each, in the default locale.
        return new SimpleDateFormat("MMdd", Locale.getDefault()).format(day.getTime());
    }

    /** Today's list is kept for the process: hidden from other tests. */
    @Before
    @After
    public void forgetToday() {
        // The repository is a single instance that lives for the whole process, so clearing its
        // today list here stops another test from seeing it.
        OnlineBirthdaysDataRepository.getInstance().updateTodayBirthday(null);
    }

    @Test
    public void todaysFamousBirthdaysShowInTheListHeaderAndOpenTheirProfile() {
        TestApp.reset();
        Calendar today = Calendar.getInstance();
        day(today, person("name", "Ada Lovelace", "imgURL", IMAGE, "profession", "Mathematician",
                        "wiki", "Ada_Lovelace", "twitter", "ada"),
                person("name", "Alan Turing", "imgURL", IMAGE));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // A document for tomorrow, which must not appear among today's names.
        day(tomorrow, person("name", "Not Today", "imgURL", IMAGE));
        // The splash start, with time to idle, is where today's documents are read before
        // MainActivity opens.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.idle(2000);
        MainActivity main = TestApp.follow(splash, MainActivity.class);

        RecyclerView list = main.findViewById(R.id.birthday_list_rv);
        // With famous birthdays for today the header shows that title and both people of today's
        // document, in stored order.
        assertEquals("Famous birthdays today", ((TextView) list.getChildAt(0).findViewById(R.id.item_list_today_title)).getText().toString());
        RecyclerView famous = list.getChildAt(0).findViewById(R.id.item_list_today_rv);
        assertEquals(2, famous.getAdapter().getItemCount());
        assertEquals("Alan Turing", ((TextView) famous.getChildAt(1).findViewById(R.id.item_person_online_name)).getText().toString());

        // The first card's person has a profession plus wiki and twitter entries, so its profile
        // lists two link rows.
        famous.getChildAt(0).findViewById(R.id.item_person_online_card).performClick();
        ProfileOnlineActivity profile = TestApp.follow(main, ProfileOnlineActivity.class);
        assertEquals("Ada Lovelace", ((TextView) profile.findViewById(R.id.person_online_name)).getText().toString());
        assertEquals("Mathematician", ((TextView) profile.findViewById(R.id.person_online_profession)).getText().toString());
        RecyclerView links = profile.findViewById(R.id.person_online_rv);
        assertEquals(2, links.getAdapter().getItemCount());
        links.getChildAt(1).performClick();
        Intent wiki = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wiki.getAction());
        // The second link opens ACTION_VIEW on the wikipedia_base_url string filled with the page
        // name.
        assertEquals(main.getString(R.string.wikipedia_base_url, "Ada_Lovelace"), wiki.getDataString());
    }
}
