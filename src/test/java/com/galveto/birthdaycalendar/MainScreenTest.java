/*
 * Drives the main screen through its four tabs and the toolbar's list and calendar switch. After
 * each step it checks which fragment fills the container, the toolbar title, whether the add
 * button shows and what it starts, and which toolbar items are visible. The single test keeps one
 * MainActivity in the field main, which assertRecreated replaces, so its steps must run in order.
 * The Cards tab survives a rotation as the same activity, but a recreation brings back the
 * birthday list. The add button on Cards opens the online add screen once a user is signed in
 * through SignInStandIn.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.firebase.ui.auth.SignInStandIn;
import com.galveto.birthdaycalendar.fragments.BirthdayListFragment;
import com.galveto.birthdaycalendar.fragments.CalendarFragment;
import com.galveto.birthdaycalendar.fragments.OfflineCardFragment;
import com.galveto.birthdaycalendar.fragments.OnlineFragment;
import com.galveto.birthdaycalendar.fragments.WishListFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tabs and the toolbar switch show their view, title, menu and add button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by the test and replaced by assertRecreated; every helper reads the current screen from
     * it.
     */
    private MainActivity main;

    /** Checks the shown fragment, title, add button and which toolbar items show (search, list, calendar, language). */
    private void assertView(Class<?> fragment, String title, boolean fab, String items) {
        // Runs pending work before the screen is read, so a fragment switch still queued does not
        // fail the class check.
        TestApp.idle(500);
        assertEquals(fragment, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(title, ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(fab ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.fab).getVisibility());
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // One digit per menu item in menu order: on the birthday list "1010" means search and
        // calendar show while list and language are hidden.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            shown.append(menu.getItem(i).isVisible() ? '1' : '0');
        }
        assertEquals(items, shown.toString());
    }

    private void assertFabOpens(Class<?> screen) {
        main.findViewById(R.id.fab).performClick();
        // getNextStartedActivity takes the oldest queued start, so each click must be followed by
        // this check before another activity is started.
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Re-creates the main screen as after a process death: the shown tab's fragment comes back, then the list shows. */
    private void assertRecreated() {
        // The recreated activity is a new object, so the field is reassigned, and the check
        // expects the list fragment whichever tab or view was shown before.
        main = (MainActivity) TestApp.recreate();
        TestApp.idle(500);
        assertEquals(BirthdayListFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    private void select(int tab) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(tab).select();
    }

    @Test
    public void tabsAndToolbarSwitchShowTheirViewTitleMenuAndAddButton() throws Exception {
        main = TestApp.startMain();
        select(1);
        assertView(OnlineFragment.class, "Online", false, "0001");
        main.findViewById(R.id.fab).performClick();
        // With nobody signed in, the add button on the Online tab opens a dialog instead of
        // starting an activity.
        assertTrue("signed out: the online form asks to sign in first", ShadowDialog.getLatestDialog().isShowing());
        select(2);
        assertView(WishListFragment.class, "Saved", true, "0000");
        assertFabOpens(WishAddActivity.class);
        select(3);
        assertView(OfflineCardFragment.class, "Cards", false, "0000");
        // The same instance coming back from turn means the rotation did not recreate the
        // activity.
        assertSame("turning the phone leaves the Cards tab running", main, TestApp.turn());
        assertView(OfflineCardFragment.class, "Cards", false, "0000");
        assertRecreated();
        select(3);
        // Signs a user in, so the Cards add button now starts WishAddOnlineActivity.
        SignInStandIn.signInUser(SignInStandIn.prefs(main), "Ann", "ann@example.org", true);
        assertFabOpens(WishAddOnlineActivity.class);
        select(0);
        assertView(BirthdayListFragment.class, "Birthdays", true, "1010");
        assertFabOpens(PersonAddActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_calendar);
        // The calendar view keeps the Birthdays title and the add button but swaps the visible
        // items, so only the list switch shows.
        assertView(CalendarFragment.class, "Birthdays", true, "0100");
        assertFabOpens(PersonAddActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_list);
        assertView(BirthdayListFragment.class, "Birthdays", true, "1010");
        // Leaves the calendar view showing, so recreation is also checked to come back to the list
        // from it.
        shadowOf(main).clickMenuItem(R.id.action_calendar);
        assertRecreated();
    }
}
