/*
 * Tests importing phone contacts. A contacts provider backed by an in-memory SQLite database
 * answers the import screen's queries. The main test walks a denied and then a granted
 * READ_CONTACTS request, the selection menu, and the Person and LinkedId rows written to the app
 * database. openImport() opens the import screen from the navigation drawer and waits for the
 * expected number of rows. A second test checks ImportUtils.GetBirthdayInFormat on dotted and
 * year-less dates.
 */
package com.galveto.birthdaycalendar.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.MainActivity;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.TestApp;
import com.galveto.birthdaycalendar.room.AppDatabase;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.utils.ImportUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportContactsTest {

    /** The host's contacts provider: Contacts and Data rows in SQLite, so the app's selections run as given. */
    public static class Contacts extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
         * starts empty.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        File photo;

        @Override
        public boolean onCreate() {
            db.execSQL("create table contacts(_id integer primary key, lookup, display_name, has_phone_number, photo_uri)");
            db.execSQL("create table d(_id integer primary key, lookup, mimetype, data1, data2)");
            // The data view joins each data row to its contact by lookup key, so data queries can
            // select display_name.
            db.execSQL("create view data as select d.*, display_name from d join contacts using(lookup)");
            return true;
        }

        /** A contact, its birthday event (unless null) and its phones and emails (those with an @). */
        void add(String key, String name, String birthday, boolean photo, String... phonesAndEmails) {
            // Entries containing @ become email rows and the rest phone rows. has_phone_number
            // stores the count of phone rows, for example 2 for k1.
            int phones = 0;
            for (String s : phonesAndEmails) {
                phones += s.contains("@") ? 0 : 1;
                row(key, s.contains("@") ? "email_v2" : "phone_v2", s, null);
            }
            if (birthday != null)
                row(key, "contact_event", birthday, 3);
            // photo_uri is set only when photo is true.
            db.execSQL("insert into contacts values(null, ?, ?, ?, ?)",
                    new Object[]{key, name, phones, photo ? "content://com.android.contacts/photo/" + key : null});
        }

        private void row(String key, String kind, String data1, Integer data2) {
            // The mimetype is "vnd.android.cursor.item/" plus the kind, for example ending in
            // phone_v2.
            db.execSQL("insert into d values(null, ?, ?, ?, ?)", new Object[]{key, "vnd.android.cursor.item/" + kind, data1, data2});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // For phone and email paths, the app's selection is bracketed and narrowed by
            // mimetype; a /phones path adds "mimetype like '%phone_v2'". Paths starting with
            // /contacts read the contacts table, and everything else reads the data view.
            if (path.endsWith("/phones") || path.endsWith("/emails"))
                selection = "(" + selection + ") and mimetype like '%" + (path.endsWith("/phones") ? "phone" : "email") + "_v2'";
            return db.query(path.startsWith("/contacts") ? "contacts" : "data", projection, selection, args, null, null, order);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same photo file read-only, so photo must be set before the
            // import reads a photo.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static FromContactsActivity openImport(MainActivity main, int rows) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_import, 0);
        FromContactsActivity screen = TestApp.follow(main, FromContactsActivity.class);
        RecyclerView list = screen.findViewById(R.id.import_contact_recycleView);
        // Waits until the list shows the given number of rows.
        TestApp.await(() -> list.getChildCount() == rows);
        return screen;
    }

    @Test
    public void importsTheSelectedContactsWithTheirDetails() throws Exception {
        // Registers the provider under the contacts authority so the app's queries reach it.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        contacts.photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(contacts.photo)) {
            // The photo is 300 × 240; the import stores it 200 wide.
            Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        contacts.add("k1", "Ann Lee", "1990-05-14", true, "+1 555 0100", "555 0101", "ann@x.org");
        contacts.add("k2", "Bob Ray", "14-06-1985", false, "bob@x.org");
        contacts.add("k3", "Cy Dee", "--07-01", false);
        // Four contacts: birthdays in three formats, plus one without a birthday.
        contacts.add("k4", "No Birthday", null, false, "555 0199");

        MainActivity main = TestApp.startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_import, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity(); // the permission dialog
        // -1 is PackageManager.PERMISSION_DENIED, after which the app must toast and open no
        // screen.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Only the three contacts with a birthday are listed.
        FromContactsActivity screen = openImport(main, 3);
        RecyclerView list = screen.findViewById(R.id.import_contact_recycleView);
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.item_import_name)).getText().toString());
        // A day-first date is parsed and shown formatted.
        assertEquals("Fri, Jun 14, 1985", ((TextView) list.getChildAt(1).findViewById(R.id.item_import_dob)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.select_all_contact);
        assertEquals("3 selected", screen.getTitle().toString());
        shadowOf(screen).clickMenuItem(R.id.select_no_select_contact);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        // Select all, then clear, then two taps leave two selected, and the title shows the count.
        assertEquals("2 selected", screen.getTitle().toString());
        shadowOf(screen).clickMenuItem(R.id.select_contact_done);

        AppDatabase db = AppDatabase.getDatabase(main);
        // Waits until both people are saved and k2 is linked.
        TestApp.await(() -> db.personDao().getBirthdayNameList().size() == 2 && db.linkedIdDao().isLinkedIdSaved("k2"));
        List<Person> persons = db.personDao().getBirthdayNameList();
        Person ann = persons.get(0);
        // Phones lose their spaces and each ends with ";", as does the email; the spaces in the
        // expected string come from the join.
        assertEquals("Ann Lee 1990-05-14 +15550100;5550101; ann@x.org;", ann.Name + " " + ann.Birthday + " " + ann.Phone + " " + ann.Email);
        assertEquals(200, BitmapFactory.decodeByteArray(ann.Image, 0, ann.Image.length).getWidth());
        LinkedId link = db.linkedIdDao().getLinkedIDs(ann.ID).get(0);
        // The person is linked to key k1 with its name and type 0.
        assertEquals("k1 Ann Lee 0", link.LinkedId + " " + link.Name + " " + link.type);
        Person bob = persons.get(1);
        // A contact with only an email gets a null phone, and its day-first date is stored as ISO.
        assertEquals("Bob Ray 1985-06-14 null bob@x.org;", bob.Name + " " + bob.Birthday + " " + bob.Phone + " " + bob.Email);

        screen = openImport(main, 3);
        shadowOf(screen).clickMenuItem(R.id.select_all_contact);
        // Reopened, the screen still lists three rows, but select all picks only one: the contact
        // not imported before.
        assertEquals("1 selected", screen.getTitle().toString());
    }

    @Test
    public void contactDatesWithoutYearOrWithDotsBecomeIsoDates() {
        assertEquals("1990-05-14", ImportUtils.GetBirthdayInFormat("14.05.1990"));
        // A year-less "--MM-DD" date takes the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-07-01", ImportUtils.GetBirthdayInFormat("--07-01"));
    }
}
