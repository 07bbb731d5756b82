/*
 * Tests the saved-wishes tab of MainActivity and the WishAddActivity editor. The cases are refused
 * empty input, saving, listing, copying, sharing as text, editing, deleting, upload asking for
 * sign-in, and an insert the database silently drops. savedTab() opens tab 2, addWish() opens the
 * editor from the fab, and save() fills and submits it. await() polls because the list updates off
 * the main thread, and rows appear in the order the wishes were added.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.room.AppDatabase;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WishListTest {

    static MainActivity savedTab() {
        MainActivity main = TestApp.startMain();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(2).select();
        TestApp.idle(0);
        return main;
    }

    /**
     * Returns the editor so callers can check isFinishing(); in these tests a finishing editor
     * means the wish was accepted.
     */
    static WishAddActivity save(WishAddActivity add, String title, String message) {
        ((TextView) add.findViewById(R.id.wish_add_title)).setText(title);
        ((TextView) add.findViewById(R.id.wish_add_message)).setText(message);
        add.findViewById(R.id.wish_add_save).performClick();
        return add;
    }

    static WishAddActivity addWish(MainActivity main, String title, String message) {
        main.findViewById(R.id.fab).performClick();
        return save(TestApp.follow(main, WishAddActivity.class), title, message);
    }

    /** Room refreshes the list from a background thread. */
    static void await(BooleanSupplier done) {
        // Runs up to 200 rounds of a 20 ms sleep plus TestApp.idle(20), so a condition still false
        // after at least 4 s of sleeping fails the final assert.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait as if the condition had
                // held.
                throw new AssertionError(e);
            }
            TestApp.idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void savedWishesAreListedCopiedSentEditedDeletedAndUploadAsksToSignIn() {
        MainActivity main = savedTab();
        // With both fields empty, the editor stays open and sets an error on each field.
        WishAddActivity refused = addWish(main, "", "");
        assertFalse(refused.isFinishing());
        assertEquals(main.getString(R.string.wish_add_title_error), ((TextView) refused.findViewById(R.id.wish_add_title)).getError());
        assertEquals(main.getString(R.string.wish_add_message_error), ((TextView) refused.findViewById(R.id.wish_add_message)).getError());
        assertTrue(addWish(main, "Anna", "Happy <b>birthday</b><br>Anna!").isFinishing());
        addWish(main, "Ben", "All the best, Ben");
        RecyclerView list = main.findViewById(R.id.list_wish);
        await(() -> list.getChildCount() == 2);
        assertEquals("Anna", text(list.getChildAt(0), R.id.item_wish_title));
        assertEquals("All the best, Ben", text(list.getChildAt(1), R.id.item_wish_message));

        list.getChildAt(0).findViewById(R.id.item_wish_btn_copy).performClick();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // The copied text has its markup rendered: the bold tags vanish and <br> becomes a
        // newline.
        assertEquals("Happy birthday\nAnna!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.getChildAt(0).findViewById(R.id.item_wish_btn_send).performClick();
        // The share dialog's text option starts a chooser carrying the same rendered text.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_card_text).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Happy birthday\nAnna!", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));

        list.getChildAt(1).findViewById(R.id.item_wish_btn_edit).performClick();
        WishAddActivity edit = TestApp.follow(main, WishAddActivity.class);
        assertEquals("Ben", text(edit.getWindow().getDecorView(), R.id.wish_add_title));
        assertTrue(save(edit, "Ben K.", "All the best, Ben").isFinishing());
        // Editing changes the title in place at position 1.
        await(() -> text(list.getChildAt(1), R.id.item_wish_title).equals("Ben K."));

        list.getChildAt(0).findViewById(R.id.item_wish_btn_delete).performClick();
        await(() -> list.getChildCount() == 1);
        assertEquals("Ben K.", text(list.getChildAt(0), R.id.item_wish_title));
        // Deleting must not raise the generic error toast.
        assertNotEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).findViewById(R.id.item_wish_btn_upload).performClick();
        assertEquals(main.getString(R.string.login_first), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // Without sign-in, upload shows the login prompt and starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aWishThatIsNotStoredKeepsTheEditorOpen() {
        TestApp.reset();
        // RAISE(IGNORE) in a BEFORE INSERT trigger makes SQLite skip the row without raising an
        // error, so the insert runs but stores nothing.
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("CREATE TRIGGER refuse BEFORE INSERT ON wishtable BEGIN SELECT RAISE(IGNORE); END");
        WishAddActivity add = Robolectric.buildActivity(WishAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WishAddActivity.class)).setup().get();
        save(add, "Cleo", "Happy birthday, Cleo");
        // The editor reports the failed insert and stays open.
        assertEquals(add.getString(R.string.unable_to_add_wish), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void theShareSheetEditsAndSendsOrMakesACard() {
        MainActivity main = savedTab();
        addWish(main, "Cleo", "Hi <b>Cleo</b>");
        RecyclerView list = main.findViewById(R.id.list_wish);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.item_wish_btn_send).performClick();
        // The edit option opens WishSendActivity with the rendered text; the card option below
        // opens the maker and closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_card_edit).performClick();
        WishSendActivity send = TestApp.follow(main, WishSendActivity.class);
        assertEquals("Hi Cleo", text(send.getWindow().getDecorView(), R.id.wish_send_message));

        list.getChildAt(0).findViewById(R.id.item_wish_btn_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_card_card).performClick();
        WishImageActivity card = TestApp.follow(main, WishImageActivity.class);
        assertEquals("Hi Cleo", text(card.getWindow().getDecorView(), R.id.wish_image_text));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
