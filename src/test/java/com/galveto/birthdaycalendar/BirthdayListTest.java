/*
 * Robolectric tests of the main birthday list: its ordering by next birthday with the today
 * header, leap-day and daylight-saving dates, search filtering, multi-select delete, the calendar
 * view, and the buttons on today's rows. Persons are inserted straight through the DAOs, and
 * settle gives Room and the repository's background work time to reach the views. texts then
 * flattens the shown TextViews of a RecyclerView into one list, so each test compares a whole
 * screen with one assertEquals.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.room.AppDatabase;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The birthday list, its search, selection, the calendar and the today row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w700dp-h900dp")
public class BirthdayListTest {

    /** Runs the main looper while Room and the repository's tasks finish on their own threads. */
    static void settle() {
        // 25 rounds, each running the main looper and then sleeping 20 ms of real time, so work
        // finished on other threads and posted back is picked up within about half a second.
        for (int i = 0; i < 25; i++) {
            TestApp.idle(10);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** yyyy-MM-dd of the day {@code days} from today, {@code years} earlier or later. */
    static String date(int years, int days) {
        // Days are added before years, so date(-24, 0) is today's month and day 24 years ago and
        // date(-20, -1) is yesterday's, 20 years back.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.YEAR, years);
        // Locale.ENGLISH keeps ASCII digits in the stored birthday even when a test switches the
        // default locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    static AppDatabase db(MainActivity main) {
        return AppDatabase.getDatabase(main);
    }

    /** Stores persons as name, birthday, phones, emails, four strings each. */
    static long[] store(MainActivity main, String... fields) {
        List<Person> persons = new ArrayList<>();
        // Fields are read four at a time, so a count that is not a multiple of four throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 4) {
            Person p = new Person();
            p.Name = fields[i];
            p.Birthday = fields[i + 1];
            p.Phone = fields[i + 2];
            p.Email = fields[i + 3];
            persons.add(p);
        }
        // One DAO call inserts every person, returning the row ids in the order the groups were
        // given; settle then lets the list refresh.
        long[] ids = db(main).personDao().InsertPersons(persons.toArray(new Person[0]));
        settle();
        return ids;
    }

    static void link(MainActivity main, long personId, String key) {
        LinkedId l = new LinkedId();
        l.PersonID = personId;
        l.LinkedId = key;
        l.Name = key;
        // The link's name is set to its key as well.
        db(main).linkedIdDao().InsertLinkedIDs(l);
    }

    /** The texts of the shown TextViews under a view, depth first. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // isShown drops GONE and INVISIBLE views; children are walked in order, so the result
        // follows screen order.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.birthday_list_rv);
    }

    static MenuItem menu(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static void pickFromDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        TestApp.idle(0);
    }

    static String shown(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Uses the default locale, like the rows, so a locale change alters the expected and shown
        // texts alike.
        return new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault()).format(c.getTime());
    }

    @Test
    public void listOrdersByNextBirthdayWithTodayHeader() {
        MainActivity main = TestApp.startMain();
        settle();
        // An empty database shows a single hint row.
        assertEquals(Arrays.asList("No birthdays yet. Tap + to add one."), texts(list(main)));
        // Stored out of order: Eve's birthday was yesterday (next one almost a year away), Dan's
        // is in 10 days, Bob's is tomorrow and Ann's is today.
        store(main, "Eve", date(-20, -1), null, null, "Dan", date(-20, 10), null, null, "Bob", date(-28, 1), "444;", null,
                "Ann", date(-24, 0), "111;", null);
        // Eve's count runs from today to yesterday's date one year on: 364 days, or 365 when a 29
        // February lies between.
        int eve = (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().minusDays(1).plusYears(1));
        // The today header (its title, then Ann with two empty texts) comes first; each row then
        // shows name, date and count, with "Today" for 0, "Tomorrow" for 1 and "N days" otherwise.
        assertEquals(Arrays.asList("Today", "Ann", "", "", "Ann", shown(0), "Today", "Bob", shown(1), "Tomorrow",
                "Dan", shown(10), "10 days", "Eve", shown(eve), eve + " days"), texts(list(main)));
    }

    @Test
    public void leapDayAndOtherSeasonBirthdaysShowTheirNextDateAndDays() {
        // TimeZone.setDefault is process-wide, so the old zone is kept and restored in finally.
        TimeZone zone = TimeZone.getDefault();
        // London is at UTC+0 in winter and UTC+1 in summer; Gus's birthday lies in the other season than today.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            MainActivity main = TestApp.startMain();
            // Gus's birthday is chosen in the season opposite to the current one, so the span from
            // today to it crosses a one-hour clock change.
            store(main, "Fay", "1996-02-29", null, null, "Gus", TimeZone.getDefault().inDaylightTime(new Date()) ? "1990-01-15" : "1990-07-15", null, null);
            List<String> rows = texts(list(main));
            // Fay's expected date is the first 29 February on or after today, found by stepping
            // one day at a time.
            LocalDate fay = LocalDate.now(zone.toZoneId());
            while (fay.getMonthValue() != 2 || fay.getDayOfMonth() != 29) fay = fay.plusDays(1);
            DateTimeFormatter shown = DateTimeFormatter.ofPattern("EEE, MMM dd, yyyy", Locale.getDefault());
            // lastIndexOf skips any header entry and takes the text after the name, which is the
            // shown date.
            assertEquals(fay.format(shown), rows.get(rows.lastIndexOf("Fay") + 1));
            int gus = rows.lastIndexOf("Gus");
            // Gus's count must equal the days from today to the date his row shows, parsed back
            // with the same pattern.
            assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(rows.get(gus + 1), shown)) + " days", rows.get(gus + 2));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void searchFiltersByNameAsYouType() {
        MainActivity main = TestApp.startMain();
        store(main, "Bob", date(-28, 1), null, null, "Ann", date(-24, 0), null, null, "Abby", date(-4, 3), null, null);
        MenuItem search = menu(main, R.id.action_search);
        // setQuery with submit false acts as typing, filtering on each change.
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        // Only Bob and Abby contain "b", and while filtering the today header is not shown.
        field.setQuery("b", false);
        settle();
        assertEquals(Arrays.asList("Bob", shown(1), "Tomorrow", "Abby", shown(3), "3 days"), texts(list(main)));
        field.setQuery("bb", false);
        settle();
        assertEquals(Arrays.asList("Abby", shown(3), "3 days"), texts(list(main)));
        field.setQuery("x", false);
        settle();
        assertEquals(Arrays.asList("No results"), texts(list(main)));
        field.setQuery("", false);
        settle();
        // An empty query shows all three rows, three texts each, still without the header;
        // collapsing the search brings the header back.
        assertEquals(9, texts(list(main)).size());
        search.collapseActionView();
        settle();
        assertEquals("Today", texts(list(main)).get(0));
    }

    @Test
    public void longPressSelectAllDeletesPersonsAndLinks() {
        MainActivity main = TestApp.startMain();
        long[] ids = store(main, "Bob", date(-28, 1), null, null, "Ann", date(-24, 0), null, null, "Cid", date(-4, 3), null, null);
        link(main, ids[0], "k1");
        link(main, ids[1], "k2");
        // A long press on a row starts selection mode with that one row selected.
        list(main).getChildAt(2).performLongClick();
        TestApp.idle(0);
        // The fragment's actionMode field is read by reflection to drive its menu.
        ActionMode mode = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.container), "actionMode");
        assertEquals("1 selected", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.menu_birthday_select_all, 0);
        assertEquals("3 selected", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.menu_birthday_select_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, db(main).personDao().getBirthdayNameList().size());
        // getLinkedIDs takes an int, so the long row ids are narrowed.
        assertTrue(db(main).linkedIdDao().getLinkedIDs((int) ids[0]).isEmpty());
        assertTrue(db(main).linkedIdDao().getLinkedIDs((int) ids[1]).isEmpty());
        assertEquals(Arrays.asList("No birthdays yet. Tap + to add one."), texts(list(main)));
    }

    @Test
    public void calendarListsWhoWasBornOnThePickedDay() {
        // The default locale is Arabic here, yet the calendar rows must still show dates as
        // yyyy-MM-dd with ASCII digits.
        Locale.setDefault(new Locale("ar", "EG")); // dates format with Arabic-Indic digits
        MainActivity main = TestApp.startMain();
        long[] ids = store(main, "Bob", date(-28, 1), null, null, "Ann", date(-24, 0), null, null, "Cid", date(-4, 1), null, null,
                "Dan", date(-8, 2), null, null);
        main.onOptionsItemSelected(menu(main, R.id.action_calendar));
        settle();
        RecyclerView days = main.findViewById(R.id.fragment_calendar_rv);
        // The calendar opens on today and lists only Ann, with today's date in the current year
        // rather than her birth year.
        assertEquals(Arrays.asList("Ann", date(0, 0)), texts(days));
        CalendarView calendar = main.findViewById(R.id.fragment_calendar_view);
        // The listener is fetched by reflection from the view's delegate and called directly, as a
        // tap on a day would call it.
        CalendarView.OnDateChangeListener pick = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Year 2001 is passed, but the match is on month and day only, so Bob and Cid appear with
        // tomorrow's date in the current year.
        pick.onSelectedDayChange(calendar, 2001, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        settle();
        assertEquals(Arrays.asList("Bob", date(0, 1), "Cid", date(0, 1)), texts(days));
        // Switching to the list and back to the calendar resets the calendar to today, so its
        // first row is Ann.
        main.onOptionsItemSelected(menu(main, R.id.action_list));
        settle();
        assertEquals("Today", texts(list(main)).get(0));
        main.onOptionsItemSelected(menu(main, R.id.action_calendar));
        settle();
        ((RecyclerView) main.findViewById(R.id.fragment_calendar_rv)).getChildAt(0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the person's id as the int extra "id", compared here with the
        // long row id.
        assertEquals(ids[1], details.getIntExtra("id", -1));
    }

    @Test
    public void todayRowCallsMessagesEmailsAndEdits() {
        MainActivity main = TestApp.startMain();
        // Three persons born today: Ann has two phones and an email, Cid has one phone, and Eve
        // has neither.
        long[] ids = store(main, "Ann", date(-24, 0), "111;222;", "ann@x.org;", "Cid", date(-40, 0), "333;", null,
                "Eve", date(-20, 0), null, null);
        // The inner RecyclerView of the today header holds one row per person born today, here in
        // the order stored.
        RecyclerView today = list(main).getChildAt(0).findViewById(R.id.item_list_today_rv);
        // With a single number the call button dials it at once, without a dialog.
        today.getChildAt(1).findViewById(R.id.item_person_today_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:333", dial.getDataString());
        View ann = today.getChildAt(0);
        ann.findViewById(R.id.item_person_today_call).performClick();
        // With two numbers a dialog lists them; item 1 dials the second, and the trailing ';' is
        // dropped.
        pickFromDialog(1);
        assertEquals("tel:222", shadowOf(main).getNextStartedActivity().getDataString());
        ann.findViewById(R.id.item_person_today_message).performClick();
        // The message button opens WishSendActivity with the chosen phone as the "phone" extra.
        pickFromDialog(0);
        Intent message = shadowOf(main).getNextStartedActivity();
        assertEquals(WishSendActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("111", message.getStringExtra("phone"));
        ann.findViewById(R.id.item_person_today_email).performClick();
        assertEquals("ann@x.org", shadowOf(main).getNextStartedActivity().getStringExtra("email"));
        // The more button is hidden on Ann's row, while on Eve's row it opens PersonAddActivity
        // for her id.
        assertEquals(View.GONE, ann.findViewById(R.id.item_person_today_more).getVisibility());
        today.getChildAt(2).findViewById(R.id.item_person_today_more).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ids[2], edit.getIntExtra("id", -1));
    }
}
