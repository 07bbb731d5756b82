/*
 * Taps each drawer item and checks the intent it starts or the screen it opens, including the
 * contacts-permission answer for import and the web fallback for the Facebook item. tap drives the
 * NavigationView menu and returns the next started intent. chosen unwraps a chooser, and
 * answerImport replays the permission request's result into MainActivity. Each test sets main
 * before any helper runs.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.galveto.birthdaycalendar.imports.FromContactsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Each drawer item sends its intent or opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerLinksTest {

    /**
     * The main activity of the running test, shared by the helpers.
     */
    private MainActivity main;

    /**
     * Returns null when the item started no activity.
     */
    private Intent tap(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestApp.idle(0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Share and feedback are wrapped in ACTION_CHOOSER; the real intent is in its EXTRA_INTENT.
     */
    private Intent chosen(int item) {
        Intent chooser = tap(item);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Answers the request with its own code and permissions and a single result, then returns it
     * so the test can check what was asked.
     */
    private ShadowActivity.PermissionsRequest answerImport(int answer) {
        tap(R.id.nav_import);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
        return asked;
    }

    @Test
    public void drawerItemsSendTheirIntentsAndOpenTheirScreens() {
        main = TestApp.startMain();
        // Builds HelpActivity from the intent the drawer started, so it gets whatever extras that
        // intent carries.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, tap(R.id.nav_help)).setup().get();
        assertEquals("Help", help.getTitle().toString());
        assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().toString().startsWith("Birthdays\nTap the + button"));

        Intent share = chosen(R.id.nav_share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Never miss a birthday again: https://example.com/app", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = chosen(R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Birthday Calendar v1.0-Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // pages and urls are parallel: item pages[i] must start ACTION_VIEW on urls[i].
        int[] pages = {R.id.nav_more_apps, R.id.nav_facebook, R.id.nav_twitter, R.id.nav_youtube, R.id.nav_instagram, R.id.nav_privacy_policy};
        String[] urls = {"https://example.com/apps", "fb://page/example", "https://example.com/twitter", "https://example.com/youtube",
                "https://example.com/instagram", "https://example.com/privacy"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = tap(pages[i]);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(urls[i], page.getDataString());
        }

        assertEquals(BackupActivity.class.getName(), tap(R.id.nav_backup).getComponent().getClassName());
        // Import asks for READ_CONTACTS only, and once granted it opens FromContactsActivity.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, answerImport(PackageManager.PERMISSION_GRANTED).requestedPermissions);
        TestApp.follow(main, FromContactsActivity.class);
        assertEquals(SettingsActivity.class.getName(), tap(R.id.nav_setting).getComponent().getClassName());
        // Opening settings also finishes main.
        assertTrue("main closes so it comes back with the new settings", main.isFinishing());
    }

    @Test
    public void importRefusedAndFacebookWithoutItsAppFallBack() {
        main = TestApp.startMain();
        // A denial shows a toast and starts nothing.
        answerImport(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // A browser is registered as the only resolver for the web page, and checkActivities makes
        // starting an unresolvable intent throw. The item's first intent finds no handler, so the
        // tap must land on the web address.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals(web.getData(), tap(R.id.nav_facebook).getData());
    }
}
