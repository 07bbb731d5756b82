/*
 * Opens a stored person's details screen from the birthday list and checks its header, its cards
 * and what tapping each card starts, then the edit and delete menu actions. Ann is stored with two
 * phones, an email and a contact link, and Bob is stored too, so exactly one person remains after
 * the delete. Midway the phones and email are cleared in the database and the screen is paused and
 * resumed, which must rebuild the cards from the changed row.
 */
package com.galveto.birthdaycalendar;

import static com.galveto.birthdaycalendar.BirthdayListTest.db;
import static com.galveto.birthdaycalendar.BirthdayListTest.settle;
import static com.galveto.birthdaycalendar.BirthdayListTest.texts;
import static com.galveto.birthdaycalendar.PersonAddTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.room.entities.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

/** A person's screen, its cards, edit and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w700dp-h900dp")
public class PersonDetailsTest {

    @Test
    public void showsCardsThatSendTheirIntentsAndEditsAndDeletes() {
        MainActivity main = TestApp.startMain();
        long[] ids = BirthdayListTest.store(main, "Ann", "1990-03-25", "111;222;", "ann@x.org;",
                "Bob", BirthdayListTest.date(-28, 1), null, null);
        BirthdayListTest.link(main, ids[0], "k1");
        RecyclerView list = BirthdayListTest.list(main);
        // The last visible row of the list is expected to open Ann.
        list.getChildAt(list.getChildCount() - 1).performClick();
        PersonDetailsActivity details = TestApp.follow(main, PersonDetailsActivity.class);
        LocalDate now = LocalDate.now();
        LocalDate next = LocalDate.of(now.getYear(), 3, 25);
        // The next birthday is this year's March 25, or next year's if that date has passed, and
        // the age is counted at it: a next birthday in year Y shows Y - 1990 years.
        next = next.isBefore(now) ? next.plusYears(1) : next;
        assertEquals(Arrays.asList("Ann", next.format(DateTimeFormatter.ofPattern("EEE, MMM dd, yyyy", Locale.getDefault())),
                (next.getYear() - 1990) + " years"), Arrays.asList(text(details, R.id.person_details_name),
                text(details, R.id.person_details_next), text(details, R.id.person_details_age)));
        RecyclerView cards = details.findViewById(R.id.person_details_rv);
        // Cards run phones, email, birth date and sign, in that order; March 25 gives Aries.
        assertEquals(Arrays.asList("111", "222", "ann@x.org", "Sun, Mar 25, 1990", "Aries"), texts(cards));

        // Card 1 is the second phone, so the dialer gets tel:222.
        cards.getChildAt(1).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:222", dial.getDataString());
        cards.getChildAt(2).performClick();
        // The email card passes the address in the extra named email.
        assertEquals("ann@x.org", shadowOf(details).getNextStartedActivity().getStringExtra("email"));
        cards.getChildAt(3).performClick();
        // The birth date card starts nothing.
        assertNull(shadowOf(details).getNextStartedActivity());

        // Back from an edit that dropped the phones and email: the rows now hold cards with no link.
        Person ann = db(main).personDao().getPerson((int) ids[0]);
        // Changes the row while the screen is open; the pause and resume must make the screen show
        // the change.
        ann.Phone = ann.Email = null;
        db(main).personDao().UpdatePersons(ann);
        getInstrumentation().callActivityOnPause(details);
        getInstrumentation().callActivityOnResume(details);
        TestApp.idle(0);
        assertEquals(Arrays.asList("Sun, Mar 25, 1990", "Aries"), texts(cards));
        cards.getChildAt(0).performClick();
        cards.getChildAt(1).performClick();
        // With no phones and no email, the two remaining cards start nothing.
        assertNull(shadowOf(details).getNextStartedActivity());

        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_person_details_edit));
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(PersonAddActivity.class.getName(), edit.getComponent().getClassName());
        // The edit request carries Ann's id.
        assertEquals(ids[0], edit.getIntExtra("id", -1));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_person_details_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        settle();
        assertTrue(details.isFinishing());
        assertEquals("Bob", db(main).personDao().getBirthdayNameList().get(0).Name);
        // Bob alone is left after Ann is deleted, and her contact links are gone as well.
        assertEquals(1, db(main).personDao().getBirthdayNameList().size());
        assertTrue(db(main).linkedIdDao().getLinkedIDs((int) ids[0]).isEmpty());
    }
}
