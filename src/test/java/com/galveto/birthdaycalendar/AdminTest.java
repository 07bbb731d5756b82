/*
 * Drives the admin flow under Robolectric. Only an email in the stored admin list makes the
 * drawer's admin item visible. The famous birthdays list is then checked against the Firestore
 * document of the picked day as entries are added, refused and edited. save fills the form and
 * hands its result back to the list, stored reads a day's document, and pick taps a day in the
 * calendar. The day, person, key and IMAGE helpers come from FamousBirthdaysTest.
 */
package com.galveto.birthdaycalendar;

import static com.galveto.birthdaycalendar.FamousBirthdaysTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.SignInStandIn;
import com.galveto.birthdaycalendar.admin.AddFamousBirthdayActivity;
import com.galveto.birthdaycalendar.admin.AdminActivity;
import com.galveto.birthdaycalendar.admin.ListFamousBirthdayActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /** Fills the form the list opened (field id, text, ...), saves, returns the result. */
    static AddFamousBirthdayActivity save(ListFamousBirthdayActivity list, Object... idsAndTexts) {
        // Takes the intent of the activity the list last started for result, so a button or card
        // tap that opens the form must come just before.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddFamousBirthdayActivity form = Robolectric.buildActivity(AddFamousBirthdayActivity.class, intent).setup().get();
        // Arguments come in pairs: an even index holds a field id, and the next index holds its
        // text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextInputLayout) form.findViewById((int) idsAndTexts[i])).getEditText().setText((String) idsAndTexts[i + 1]);
        }
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_save));
        // A form that refused to save stays open and sends no result, so the list is left as it
        // was; the caller checks isFinishing.
        if (form.isFinishing()) {
            shadowOf(list).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        }
        TestApp.idle(0);
        return form;
    }

    static List<Map<String, String>> stored(Calendar day) {
        // Reads the birthdays array of the day's document in the Birthdays collection, keyed by
        // key(day); each entry is a map of field names to text.
        return (List<Map<String, String>>) FirebaseFirestore.getInstance().collection("Birthdays").document(key(day)).get().getResult().get("birthdays");
    }

    /** Taps a day of a month page of the calendar, as a user does. */
    static void pick(View view, Calendar day) {
        // The month page is matched by class name and its private mMonth field. The day is clicked
        // through the page's accessibility provider, with the day of the month as the virtual view
        // id.
        if (view.getClass().getName().equals("android.widget.SimpleMonthView")
                && (int) ReflectionHelpers.getField(view, "mMonth") == day.get(Calendar.MONTH)) {
            view.getAccessibilityNodeProvider().performAction(day.get(Calendar.DAY_OF_MONTH), AccessibilityNodeInfo.ACTION_CLICK, null);
        }
        // Recurses into every child, so the calendar can sit at any depth below the given view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pick(((ViewGroup) view).getChildAt(i), day);
        }
    }

    @Test
    public void adminListsAddsAndEditsFamousBirthdaysOfADay() {
        MainActivity main = TestApp.startMain();
        day(Calendar.getInstance(), person("name", "Ada Lovelace", "imgURL", IMAGE));
        // Only Ann's email is in the admin list, so Bob's sign-in must keep the admin item hidden
        // and Ann's must show it.
        SignInStandIn.prefs(main).edit().putString(SignInStandIn.ADMIN_EMAILS, "ann@example.com").apply();
        NavigationView nav = main.findViewById(R.id.nav_view);
        SignInTest.signIn(main, "Bob Roe", "bob@example.com", false);
        assertFalse(nav.getMenu().findItem(R.id.nav_admin).isVisible());
        nav.getHeaderView(0).findViewById(R.id.drawer_login).performClick();
        SignInTest.signIn(main, "Ann Lee", "ann@example.com", false);
        assertTrue(nav.getMenu().findItem(R.id.nav_admin).isVisible());

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_admin));
        AdminActivity admin = TestApp.follow(main, AdminActivity.class);
        admin.findViewById(R.id.admin_famous_birthdays).performClick();
        ListFamousBirthdayActivity list = TestApp.follow(admin, ListFamousBirthdayActivity.class);
        // Today's list at once; name and image required.
        RecyclerView rv = list.findViewById(R.id.list_famous_birthday_rv);
        // The one entry is Ada, stored for today above.
        assertEquals(1, rv.getAdapter().getItemCount());
        list.findViewById(R.id.list_famous_birthday_fab).performClick();
        // Without an image the form refuses: it stays open and nothing is added.
        assertFalse(save(list, R.id.add_famous_birthday_name, "Grace Hopper").isFinishing());
        list.findViewById(R.id.list_famous_birthday_fab).performClick();
        save(list, R.id.add_famous_birthday_name, "Grace Hopper", R.id.add_famous_birthday_img, IMAGE);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The new entry is appended after Ada, at index 1.
        assertEquals("Grace Hopper", stored(Calendar.getInstance()).get(1).get("name"));

        // Another day: empty; two added, one edited.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // A day next month with no stored entries; the 15th exists in every month.
        next.set(Calendar.DAY_OF_MONTH, 15);
        pick(list.findViewById(R.id.list_famous_birthday_calendar), next);
        TestApp.idle(0);
        assertEquals(0, rv.getAdapter().getItemCount());
        list.findViewById(R.id.list_famous_birthday_fab).performClick();
        save(list, R.id.add_famous_birthday_name, "Alan Turing", R.id.add_famous_birthday_img, IMAGE,
                R.id.add_famous_birthday_spotify, "alan-mix");
        list.findViewById(R.id.list_famous_birthday_fab).performClick();
        save(list, R.id.add_famous_birthday_name, "Linus Pauling", R.id.add_famous_birthday_img, IMAGE);
        // Tapping the first card opens the form on Alan's entry, and only the profession is typed.
        // The stored list below shows the entry edited in place at index 0, with its other fields,
        // spotify included, kept.
        rv.getChildAt(0).findViewById(R.id.item_person_online_card).performClick();
        AddFamousBirthdayActivity edit = save(list, R.id.add_famous_birthday_profession, "Computer scientist");
        assertEquals("Edit", edit.getTitle().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(Arrays.asList(person("name", "Alan Turing", "imgURL", IMAGE, "spotify", "alan-mix", "profession", "Computer scientist"),
                person("name", "Linus Pauling", "imgURL", IMAGE)), stored(next));

        // An entry added before the picked day's list has come leaves the stored list whole.
        Calendar later = (Calendar) next.clone();
        later.set(Calendar.DAY_OF_MONTH, 16);
        // Ada is stored for the 16th before the pick. The result below is delivered without idling
        // in between, so the day's list has not arrived when it comes.
        day(later, person("name", "Ada Lovelace", "imgURL", IMAGE));
        pick(list.findViewById(R.id.list_famous_birthday_calendar), later);
        list.findViewById(R.id.list_famous_birthday_fab).performClick();
        // The result is handed straight to the list, skipping the form, with the entry as a
        // HashMap extra named birthday.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("birthday", (HashMap<String, String>) person("name", "Marie Curie", "imgURL", IMAGE)));
        TestApp.idle(0);
        // Marie Curie is not written and Ada stays, so the list shows only her.
        assertEquals(Arrays.asList(person("name", "Ada Lovelace", "imgURL", IMAGE)), stored(later));
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
