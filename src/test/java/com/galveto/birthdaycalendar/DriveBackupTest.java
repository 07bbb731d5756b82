/*
 * Backs up to Google Drive after signing in through the sign-in screen, then restores from Drive
 * once the local backup folder and the tables are gone, and finally restores after the Drive files
 * were deleted. Drive files live in the app's files dir under drive/<account email>, so the test
 * counts and deletes them there. The helpers openBackup, text and persons come from BackupTest,
 * and TestApp.await waits for each asynchronous step.
 */
package com.galveto.birthdaycalendar;

import static com.galveto.birthdaycalendar.BackupTest.openBackup;
import static com.galveto.birthdaycalendar.BackupTest.persons;
import static com.galveto.birthdaycalendar.BackupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.firebase.ui.auth.SignInStandInActivity;
import com.galveto.birthdaycalendar.room.AppDatabase;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.entities.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    @Test
    public void backsUpToDriveAndRestoresFromItWithoutTheLocalFile() throws Exception {
        MainActivity main = TestApp.startMain();
        PersonDataRepository repository = new PersonDataRepository(main);
        // Two persons inserted through the repository; saved is the flattened state a later
        // restore must match.
        for (String name : new String[]{"Ann", "Bob"}) {
            Person person = new Person();
            person.Name = name;
            person.Birthday = name.equals("Ann") ? "1990-05-14" : "1985-06-14";
            repository.insertPerson(person);
        }
        AppDatabase db = AppDatabase.getDatabase(main);
        String saved = persons(db);
        BackupActivity screen = openBackup(main);

        // The account row starts sign-in for a result; a cancelled result leaves the label at its
        // prompt.
        screen.findViewById(R.id.ll_google_account).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("Sign in with Google", text(screen, R.id.backup_google_account));
        // SignInStandInActivity is built from the same sign-in intent; its form's children 1 and 2
        // take name and email and child 3 submits, and its result is passed back to the screen.
        SignInStandInActivity standIn = Robolectric.buildActivity(SignInStandInActivity.class, signIn).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) standIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Ann");
        ((EditText) form.getChildAt(2)).setText("ann@example.com");
        form.getChildAt(3).performClick();
        shadowOf(screen).receiveResult(signIn, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        TestApp.await(() -> text(screen, R.id.backup_google_account).equals("ann@example.com"));

        // Backup needs the screen's person list loaded first.
        TestApp.await(() -> screen.personDetails != null);
        // Each backup is awaited until the loading view hides; the two runs leave two files in the
        // account's Drive folder.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.btn_backup).performClick();
            TestApp.await(() -> screen.findViewById(R.id.backup_loading).getVisibility() == View.GONE);
        }
        assertEquals(2, new File(screen.getFilesDir(), "drive/ann@example.com").list().length);

        // The local Backup folder and the tables are removed, so the reopened screen can only
        // offer the Drive backup, labelled "Google Drive".
        screen.finish();
        File local = new File(screen.getExternalFilesDir(""), "Backup");
        for (File file : local.listFiles())
            file.delete();
        local.delete();
        db.clearAllTables();
        BackupActivity again = openBackup(main);
        TestApp.await(() -> text(again, R.id.txt_restore_path).equals("Google Drive"));
        again.findViewById(R.id.btn_restore).performClick();
        TestApp.await(() -> persons(db).equals(saved));

        // The Drive file is gone (deleted elsewhere) when a restore starts: the download fails.
        for (File file : new File(screen.getFilesDir(), "drive/ann@example.com").listFiles())
            file.delete();
        // With the Drive files gone the download fails: the loading view hides and the snackbar
        // text starts with "File not found".
        again.findViewById(R.id.btn_restore).performClick();
        TestApp.await(() -> again.findViewById(R.id.backup_loading_drive).getVisibility() == View.GONE);
        assertTrue(BackupTest.snackbar(again).startsWith("File not found"));
    }
}
