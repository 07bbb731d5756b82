/*
 * Follows a saved wish from the local list to an online submission. The test inserts a Wish, opens
 * the saved-wishes tab and presses upload on the first row, which first asks for sign-in and then
 * opens WishAddOnlineActivity. It then checks form validation, the stored Firestore document, and
 * that the wish appears under Friends only after its status becomes approved.
 * OnlineWishesTest.rows reads the texts of the online list.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.SignInStandIn;
import com.galveto.birthdaycalendar.room.WishDataRepository;
import com.galveto.birthdaycalendar.room.entities.Wish;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WishAddOnlineTest {

    @Test
    public void savedWishIsSubmittedForReview() throws InterruptedException {
        MainActivity main = TestApp.startMain();
        Wish saved = new Wish();
        saved.Message = "All the best!";
        // Written through the repository; the list fills while background work runs, so the wait
        // below polls for it.
        new WishDataRepository(main).insertWish(saved);
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        tabs.getTabAt(2).select();
        // Polls until the wish list exists and has at least one row, up to TestApp.await's
        // 10-second limit.
        TestApp.await(() -> main.findViewById(R.id.list_wish) != null && ((RecyclerView) main.findViewById(R.id.list_wish)).getChildCount() > 0);
        View upload = ((RecyclerView) main.findViewById(R.id.list_wish)).getChildAt(0).findViewById(R.id.item_wish_btn_upload);
        upload.performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please sign in first.", ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        // Dismissed instead of confirmed, so the user stays on the list.
        login.dismiss();

        // Signs a user in directly through the sign-in helper's preferences instead of the drawer
        // flow.
        SignInStandIn.signInUser(SignInStandIn.prefs(main), "Ann Lee", "ann@example.com", true);
        upload.performClick();
        WishAddOnlineActivity form = TestApp.follow(main, WishAddOnlineActivity.class);
        TextView message = form.findViewById(R.id.wish_add_online_message);
        assertEquals("All the best!", message.getText().toString());
        // A message of only a space counts as empty: submitting sets an error on the field instead
        // of sending.
        message.setText(" ");
        form.findViewById(R.id.wish_add_online_submit).performClick();
        assertEquals("Enter a message", message.getError().toString());
        message.setText("Many happy returns!\nEnjoy the day.");
        ((Spinner) form.findViewById(R.id.wish_add_online_category)).setSelection(1);
        form.findViewById(R.id.wish_add_online_submit).performClick();
        TestApp.idle(0);
        assertEquals("Wish submitted for review", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        List<DocumentSnapshot> stored = FirebaseFirestore.getInstance().collection("Wishes")
                .whereEqualTo("text", "Many happy returns!<br>Enjoy the day.").get().getResult().getDocuments();
        assertEquals(1, stored.size());
        Map<String, Object> wish = stored.get(0).getData();
        // A new wish gets language "eng", the chosen category and status "pending", plus a Date in
        // "created".
        assertEquals(Arrays.asList("eng", "friends", "pending"), Arrays.asList(wish.get("lang"), wish.get("category"), wish.get("status")));
        assertTrue(wish.get("created") instanceof Date);

        // Not shown under Friends until approved.
        tabs.getTabAt(1).select();
        TestApp.idle(0);
        View online = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        TabLayout categories = online.findViewById(R.id.tags_tablayout);
        categories.getTabAt(1).select();
        TestApp.idle(0);
        // While the new wish is pending, the Friends list holds only its 2 other rows.
        assertEquals(2, OnlineWishesTest.rows(online, new ArrayList<>()).size());
        wish.put("status", "approved");
        // Writing the document back with status "approved" approves it.
        FirebaseFirestore.getInstance().collection("Wishes").document(stored.get(0).getId()).set(wish);
        // Switching to another category and back makes the list load again, now with the approved
        // wish, its "<br>" shown as a line break.
        categories.getTabAt(2).select();
        categories.getTabAt(1).select();
        TestApp.idle(0);
        assertEquals("Many happy returns!\nEnjoy the day.", OnlineWishesTest.rows(online, new ArrayList<>()).get(0));
    }
}
