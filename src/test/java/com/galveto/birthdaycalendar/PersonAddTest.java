/*
 * Exercises PersonAddActivity for a new person and for editing one, with the phone's contacts
 * served by the Contacts provider, which is registered under the contacts authority before each
 * test. The helpers act as a user would: pickDate sets the date picker relative to today,
 * linkContact answers the pick-contact request with a lookup URI, and type fills one phone or
 * email row. The first test saves a typed person with a cropped gallery photo and a contact-linked
 * one, then checks the stored rows and the list. The second edits, relinks and unlinks, and
 * answers the unsaved-changes dialog.
 */
package com.galveto.birthdaycalendar;

import static com.galveto.birthdaycalendar.BirthdayListTest.date;
import static com.galveto.birthdaycalendar.BirthdayListTest.db;
import static com.galveto.birthdaycalendar.BirthdayListTest.settle;
import static com.galveto.birthdaycalendar.BirthdayListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Adding and editing a person, with a photo and links to the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w700dp-h900dp")
public class PersonAddTest {

    /** The phone's contacts: k1 born today 24 years ago, k2 with a birthday without a year. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers every query with one row. Without selection args the row is the contact itself;
         * with args, the path ending picks a phone, an email or a birthday row.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            // A lookup URI built by linkContact has the path segments contacts, lookup, key and
            // id, so index 2 is the key; other queries pass the key as args[0].
            String key = args == null ? uri.getPathSegments().get(2) : args[0];
            boolean k1 = key.equals("k1");
            if (args == null) {
                // Values are placed by position, so they land in whatever columns the caller asked
                // for, in that order.
                c.addRow(new Object[]{1, key, k1 ? "Ann Link" : "Ben Two", 1, null});
            } else if (uri.getPath().endsWith("phones")) {
                c.addRow(new Object[]{k1 ? "555 01" : "777"});
            } else if (uri.getPath().endsWith("emails")) {
                c.addRow(new Object[]{k1 ? "ann@x.org" : "ben@x.org"});
            } else {
                // k1 gets today's date 24 years ago; k2 gets tomorrow's date with its first four
                // characters replaced by a single dash.
                c.addRow(new Object[]{k1 ? date(-24, 0) : "-" + date(0, 1).substring(4)});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void phone() {
        // Both permissions are granted up front, so reading contacts and picked images never meets
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registering under the contacts authority routes the activity's contact queries to
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    static void pickDate(Activity add, int years, int days) {
        add.findViewById(R.id.person_add_dob).performClick();
        // Shifts today by days first, then by years, so pickDate(add, -28, 1) picks tomorrow's day
        // 28 years ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.YEAR, years);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
    }

    static void linkContact(Activity add, String key) {
        add.findViewById(R.id.person_add_button_link_phone).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned lookup URI carries the key as its third path segment, which Contacts.query
        // reads back.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/lookup/" + key + "/1")));
    }

    static void type(Activity add, int rows, int row, String text) {
        ((EditText) ((LinearLayout) add.findViewById(rows)).getChildAt(row).findViewById(R.id.add_phone_email_editText)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addsATypedAndALinkedPerson() throws Exception {
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.fab).performClick();
        PersonAddActivity add = TestApp.follow(main, PersonAddActivity.class);
        EditText name = add.findViewById(R.id.person_add_name);
        EditText dob = add.findViewById(R.id.person_add_dob);
        // Empties the date field, so saving with both fields empty shows both errors and keeps the
        // screen open.
        dob.setText("");
        add.findViewById(R.id.button_save_person).performClick();
        assertEquals("Enter a name", name.getError().toString());
        assertEquals("Enter the date of birth", dob.getError().toString());
        assertFalse(add.isFinishing());

        name.setText("Bob");
        pickDate(add, -28, 1);
        // Adds a second phone row; rows are then filled by their index.
        add.findViewById(R.id.add_phone).performClick();
        type(add, R.id.linearLayout_phone_add, 0, "111");
        // The padded number is expected back trimmed: phones are stored as 111;222;, each followed
        // by a semicolon.
        type(add, R.id.linearLayout_phone_add, 1, " 222 ");
        type(add, R.id.linearLayout_email_add, 0, "bob@x.org");
        add.findViewById(R.id.person_add_editPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_pic_dialog_gallery).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Writes a 300 by 400 PNG into the cache directory and hands it over as a FileProvider
        // content URI, the form a gallery pick returns.
        File png = new File(add.getCacheDir(), "cards/photo.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri photo = FileProvider.getUriForFile(add, "com.example.android.fileprovider", png);
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // Picking the image starts the crop screen. It is built from that exact intent and its
        // result is passed back, so the photo reaches the person only through the crop step.
        Intent cropping = shadowOf(add).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropping).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(add).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        add.findViewById(R.id.button_save_person).performClick();
        // A valid save finishes the add screen.
        assertTrue(add.isFinishing());

        main.findViewById(R.id.fab).performClick();
        add = TestApp.follow(main, PersonAddActivity.class);
        // Linking to k1 fills the name, birthday, phone and email from Contacts, so nothing is
        // typed for this person.
        linkContact(add, "k1");
        assertEquals("Linked to Ann Link", text(add, R.id.person_add_button_link_phone));
        add.findViewById(R.id.button_save_person).performClick();
        // Waits for background saves before the database is read.
        settle();

        List<Person> persons = db(main).personDao().getBirthdayNameList();
        // Ann's birthday is today and Bob's tomorrow, and the test relies on the list returning
        // Ann first.
        Person ann = persons.get(0), bob = persons.get(1);
        // The contact's phone 555 01 is stored without its space, as 55501;.
        assertEquals(Arrays.asList("Ann Link", date(-24, 0), "55501;", "ann@x.org;"), Arrays.asList(ann.Name, ann.Birthday, ann.Phone, ann.Email));
        assertEquals(Arrays.asList("Bob", date(-28, 1), "111;222;", "bob@x.org;"), Arrays.asList(bob.Name, bob.Birthday, bob.Phone, bob.Email));
        assertNotNull(bob.Image);
        assertEquals("k1", db(main).linkedIdDao().getLinkedIDs(ann.ID).get(0).LinkedId);
        List<String> rows = texts(BirthdayListTest.list(main));
        // The last six row texts are the two persons' rows: name, shown date and day label, with
        // Today before Tomorrow.
        assertEquals(Arrays.asList("Ann Link", BirthdayListTest.shown(0), "Today", "Bob", BirthdayListTest.shown(1), "Tomorrow"), rows.subList(rows.size() - 6, rows.size()));
    }

    @Test
    public void editRelinksUnlinksAndAsksBeforeLeaving() {
        MainActivity main = TestApp.startMain();
        // Stores Ann, born today 24 years ago and linked to k1; the first row of the today section
        // opens her in the editor.
        long id = BirthdayListTest.store(main, "Ann", date(-24, 0), null, null)[0];
        BirthdayListTest.link(main, id, "k1");
        RecyclerView today = BirthdayListTest.list(main).getChildAt(0).findViewById(R.id.item_list_today_rv);
        today.getChildAt(0).findViewById(R.id.item_person_today_more).performClick();
        PersonAddActivity edit = TestApp.follow(main, PersonAddActivity.class);
        // Before any contact is read, the button shows the stored key itself.
        assertEquals("Linked to k1", text(edit, R.id.person_add_button_link_phone));
        // Clicking a linked button unlinks it.
        edit.findViewById(R.id.person_add_button_link_phone).performClick();
        assertEquals("Link to a contact", text(edit, R.id.person_add_button_link_phone));
        linkContact(edit, "k2");
        // Relinking to k2 takes its birthday; only the characters after the fourth are compared,
        // since k2's date has no year.
        assertEquals(date(0, 1).substring(4), text(edit, R.id.person_add_dob).substring(4));
        ((EditText) edit.findViewById(R.id.person_add_name)).setText("Anna");
        // A date picked afterwards overrides the contact's, so the saved birthday is 20 years back
        // and two days ahead.
        pickDate(edit, -20, 2);
        edit.findViewById(R.id.button_save_person).performClick();
        settle();
        Person anna = db(main).personDao().getPerson((int) id);
        // Ann had neither phone nor email, and both now come from k2.
        assertEquals(Arrays.asList("Anna", date(-20, 2), "777;", "ben@x.org;"), Arrays.asList(anna.Name, anna.Birthday, anna.Phone, anna.Email));
        List<LinkedId> links = db(main).linkedIdDao().getLinkedIDs((int) id);
        // Only the new link remains; the one to k1 is gone.
        assertEquals(1, links.size());
        assertEquals("k2", links.get(0).LinkedId);

        // Opens the editor directly, with the person's id as the int extra id.
        edit = Robolectric.buildActivity(PersonAddActivity.class, new Intent(main, PersonAddActivity.class).putExtra("id", (int) id)).setup().get();
        edit.findViewById(R.id.person_add_button_link_phone).performClick();
        // Unlinks and then touches the name field before back is pressed, which brings up the
        // unsaved-changes question.
        edit.findViewById(R.id.person_add_name).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        edit.onBackPressed();
        TestApp.idle(0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have unsaved changes.", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertFalse(edit.isFinishing());
        // After the negative button the screen finishes and the person has no links left.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle(0);
        settle();
        assertTrue(edit.isFinishing());
        assertTrue(db(main).linkedIdDao().getLinkedIDs((int) id).isEmpty());
    }
}
