/*
 * Drives the backup screen end to end: local backup and restore through its buttons, export and
 * import through the document picker using Robolectric's shadow activity and content resolver, and
 * restore of an older file whose text is in ISO-8859-1. The static helpers are shared with
 * DriveBackupTest. openBackup opens the screen from the drawer, text and snackbar read shown
 * texts, and persons flattens the database into one string. A restore can then be checked by
 * comparing that string with one taken before the tables were cleared.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.galveto.birthdaycalendar.room.AppDatabase;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Fires the drawer's backup item as a tap would, then TestApp.follow picks up the started
     * activity and returns it as a BackupActivity.
     */
    static BackupActivity openBackup(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_backup, 0);
        return TestApp.follow(main, BackupActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity activity) {
        // Runs pending main-looper work first, so a snackbar posted by the click is on screen
        // before its text is read.
        TestApp.idle(0);
        return text(activity, com.google.android.material.R.id.snackbar_text);
    }

    /** Persons with all they hold, and their contact links, in name order. */
    static String persons(AppDatabase db) {
        StringBuilder all = new StringBuilder();
        for (Person p : db.personDao().getBirthdayNameList()) {
            // The image is written as its length only, or null when absent: the bytes {1, 2, 3}
            // become "3", so a restore is checked on size rather than content.
            all.append(p.Name).append(' ').append(p.Birthday).append(' ').append(p.Phone).append(' ').append(p.Email)
                    .append(' ').append(p.Image == null ? null : p.Image.length);
            // Each linked id adds its key, name and type to the same line, so a lost or duplicated
            // link changes the string.
            for (LinkedId link : db.linkedIdDao().getLinkedIDs(p.ID))
                all.append(' ').append(link.LinkedId).append(' ').append(link.Name).append(' ').append(link.type);
            all.append('\n');
        }
        return all.toString();
    }

    @Test
    public void backsUpAndRestoresLocallyAndThroughDocuments() throws Exception {
        MainActivity main = TestApp.startMain();
        BackupActivity screen = openBackup(main);
        // On an empty database both buttons refuse: restore finds no backup file and backup finds
        // no persons.
        screen.findViewById(R.id.btn_restore).performClick();
        assertEquals("No backup found", snackbar(screen));
        screen.findViewById(R.id.btn_backup).performClick();
        assertEquals("Nothing to back up", snackbar(screen));

        PersonDataRepository repository = new PersonDataRepository(main);
        Person anna = new Person();
        // Cyrillic and Polish letters, and phone and email lists ending in ';', check that a
        // backup keeps non-ASCII text and separators unchanged.
        anna.Name = "Анна Łódź";
        anna.Birthday = "1990-05-14";
        anna.Phone = "+15550100;5550101;";
        anna.Email = "anna@x.org;";
        anna.Image = new byte[]{1, 2, 3};
        LinkedId link = new LinkedId();
        link.Name = anna.Name;
        link.LinkedId = "k1";
        link.PersonID = repository.insertPerson(anna);
        repository.insertLinkedId(link);
        Person bob = new Person();
        bob.Name = "Bob";
        bob.Birthday = "1985-06-14";
        repository.insertPerson(bob);
        AppDatabase db = AppDatabase.getDatabase(main);
        // Waits until the screen has loaded both persons and the link is written, so saved
        // captures the complete state.
        TestApp.await(() -> screen.personDetails.size() == 2 && persons(db).contains("k1"));
        String saved = persons(db);

        screen.findViewById(R.id.btn_backup).performClick();
        TestApp.idle(0);
        // After a backup the last-backup label no longer reads "Never", and the restore-path label
        // holds the path of the written file.
        assertNotEquals("Never", text(screen, R.id.txt_last_backup_local));
        File backup = new File(text(screen, R.id.txt_restore_path));
        // The birthday text does not appear in the raw bytes, so the file is not stored as
        // readable JSON.
        assertFalse(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.ISO_8859_1).contains("1985-06-14"));
        // The tables are cleared and restore must rebuild exactly the flattened string saved
        // before.
        db.clearAllTables();
        screen.findViewById(R.id.btn_restore).performClick();
        TestApp.await(() -> persons(db).equals(saved));

        screen.findViewById(R.id.backup_export).performClick();
        // Export starts an ACTION_CREATE_DOCUMENT request; the test answers it with a content URI
        // whose output stream writes a file in the files dir.
        Intent export = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.getAction());
        Uri document = Uri.parse("content://documents/birthdays");
        File exported = new File(screen.getFilesDir(), "exported");
        shadowOf(screen.getContentResolver()).registerOutputStream(document, new FileOutputStream(exported));
        shadowOf(screen).receiveResult(export, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("Export Completed", snackbar(screen));

        screen.findViewById(R.id.restore_file_path).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // Import reads the exported file back through the same URI after the tables are cleared,
        // and must restore the same state.
        shadowOf(screen.getContentResolver()).registerInputStream(document, new FileInputStream(exported));
        db.clearAllTables();
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
        TestApp.await(() -> persons(db).equals(saved));

        // A backup file written before UTF-8 (its text in ISO-8859-1) restores its accents.
        Cipher aes = Cipher.getInstance("AES");
        // Writes a backup in the older form, JSON encoded as ISO-8859-1 and then AES-encrypted
        // with the key the restore must decrypt with, over the local backup file.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_32_CHARACTER_AES_KEY_HERE!!".getBytes(StandardCharsets.ISO_8859_1), "AES"));
        Files.write(backup.toPath(), aes.doFinal("{\"Persons\":[{\"name\":\"José\",\"dob\":\"1990-01-02\"}],\"LastUpdate\":1}"
                .getBytes(StandardCharsets.ISO_8859_1)));
        db.clearAllTables();
        screen.findViewById(R.id.btn_restore).performClick();
        TestApp.await(() -> persons(db).length() > 0);
        // Fields the JSON lacks come back null, and the accented name survives the ISO-8859-1
        // decoding.
        assertEquals("José 1990-01-02 null null null\n", persons(db));
    }
}
