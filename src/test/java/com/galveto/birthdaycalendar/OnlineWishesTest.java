/*
 * Checks the Online tab against the Firestore collection Wishes. It covers the error view while
 * there is no network, paging of approved wishes newest first with ads between rows, copying and
 * sharing a wish, the language menu with its categories, and the list surviving a detached and
 * reattached fragment view. wish writes one document, rows binds every adapter position by hand,
 * which also triggers page loads, and tabs reads a TabLayout's labels. The one test runs these
 * stages in order on one activity and reuses the row holders it collected earlier.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineWishesTest {

    /**
     * Each document has language eng, category birthday, a status and a creation date; the test
     * expects only status approved to be listed, ordered by created.
     */
    static void wish(String text, String status, long created) {
        FirebaseFirestore.getInstance().collection("Wishes").add(Map.of("text", text, "lang", "eng",
                "category", "birthday", "status", status, "created", new Date(created)));
    }

    /** Wish rows' texts, bound in order (binding near the end loads the next page). */
    static List<String> rows(View online, List<RecyclerView.ViewHolder> holders) {
        RecyclerView list = online.findViewById(R.id.wish_list_online);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Binds each position without a layout pass; positions whose holder lacks the wish text
        // view, the ads, are skipped, so texts and holders stay aligned with each other but not
        // with adapter positions.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.item_wish_online_message);
            if (text != null) {
                texts.add(text.getText().toString());
                holders.add(holder);
            }
        }
        return texts;
    }

    static List<String> tabs(TabLayout tabs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            texts.add(tabs.getTabAt(i).getText().toString());
        }
        return texts;
    }

    @Test
    public void onlineTabPagesApprovedWishesNewestFirst() {
        MainActivity main = TestApp.startMain();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Keeps the real network info to restore later; with no active network the tab shows its
        // error view instead of the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        TestApp.idle(0);
        View online = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        View error = online.findViewById(R.id.online_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        RecyclerView list = online.findViewById(R.id.wish_list_online);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No internet connection", ((TextView) ((ViewGroup) error).getChildAt(0)).getText().toString());
        // Retrying while still offline leaves the error view up.
        online.findViewById(R.id.button_retry).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());

        // 40 newer approved wishes: more than the first page (30).
        List<String> expected = new ArrayList<>();
        // Created times rise with i, so Wish 40 is the newest and comes first.
        for (int i = 40; i >= 1; i--) {
            wish("Wish " + i, "approved", 1700000000000L + i);
            expected.add("Wish " + i);
        }
        // The newest document of all is pending, and the expected list leaves it out.
        wish("Not yet", "pending", 1800000000000L);
        // These three are not added here, and they are expected after the forty new ones.
        expected.addAll(Arrays.asList("Another year older, another year wiser.\nHave a great day!",
                "Wishing you a wonderful birthday and a year full of good surprises.",
                "Happy birthday! May this year bring you health, joy and many reasons to smile."));
        shadowOf(cm).setActiveNetworkInfo(network);
        online.findViewById(R.id.button_retry).performClick();
        TestApp.idle(0);
        assertEquals(View.GONE, error.getVisibility());
        // With an ad after every four wishes, the first page of 30 wishes holds 7 full groups (28
        // wishes), so the adapter has 30 + 7 = 37 items.
        assertEquals(30 + 7, list.getAdapter().getItemCount());
        List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        rows(online, holders);
        TestApp.idle(0);
        // Scrolling loads the next pages (10, 3): 43 wishes, an ad after every four.
        assertEquals(40 + 10, list.getAdapter().getItemCount());
        rows(online, holders);
        TestApp.idle(0);
        assertEquals(43 + 10, list.getAdapter().getItemCount());
        // Cleared so that holder indexes match expected, where holder 40 is the 41st wish.
        holders.clear();
        assertEquals(expected, rows(online, holders));

        // Copy (plain text) and send (share sheet, as text).
        holders.get(40).itemView.performClick();
        assertEquals(expected.get(40), main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        holders.get(0).itemView.findViewById(R.id.item_wish_online_btn_send).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_share_card_text).performClick();
        // The share sheet wraps the actual send intent in EXTRA_INTENT, and that inner intent
        // carries the wish text.
        Intent chooser = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wish 40", chooser.getStringExtra(Intent.EXTRA_TEXT));

        // The language menu: languages with categories; one chosen gives its categories.
        TabLayout categories = online.findViewById(R.id.tags_tablayout);
        assertEquals(Arrays.asList("Birthday", "Friends", "Family", "Funny"), tabs(categories));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.action_language));
        Menu languages = menu.findItem(R.id.action_language).getSubMenu();
        assertEquals(2, languages.size());
        // The test does not fix the submenu order, so it finds Español's position by its title.
        int spanish = languages.getItem(0).getTitle().toString().equals("Español") ? 0 : 1;
        assertEquals("English", languages.getItem(1 - spanish).getTitle().toString());
        main.onOptionsItemSelected(languages.getItem(spanish));
        TestApp.idle(0);
        // Choosing Español replaces the category tabs with its two and reloads the list with
        // Spanish wishes.
        assertEquals(Arrays.asList("Cumpleaños", "Amigos"), tabs(categories));
        assertEquals(Arrays.asList("¡Muchas felicidades en tu día! Que se cumplan todos tus deseos.",
                "¡Feliz cumpleaños! Que este año te traiga salud y alegría."), rows(online, holders));

        // The view made anew while the fragment and its view model live on: the list shows its wishes again.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and attaching recreates only the view, while the fragment and its view model
        // stay; the new view must still show the two Spanish wishes.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestApp.idle(0);
        assertEquals(2, rows(fragment.getView(), holders).size());
    }
}
