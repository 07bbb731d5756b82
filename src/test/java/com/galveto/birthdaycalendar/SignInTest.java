/*
 * Covers signing in and out from the navigation drawer and the profile screen. signIn clicks the
 * drawer's login button and builds the sign-in activity from the intent started for a result. It
 * then fills that activity's form or presses Back, and hands the result back to MainActivity;
 * snackbar reads the message shown afterwards. The test checks state through FirebaseAuth's
 * current user and removes the active network to reach the offline branch.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.SignInStandInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Drawer sign-in: fills the stand-in screen (or Back) and returns its result. */
    static void signIn(MainActivity main, String name, String email, boolean back) {
        // The login button sits in the drawer's first header view, not in the activity's main
        // layout.
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.drawer_login).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SignInStandInActivity screen = Robolectric.buildActivity(SignInStandInActivity.class, intent).setup().get();
        if (back) {
            screen.onBackPressed();
        } else {
            // Form fields are found by position: the content view's first child is the form,
            // children 1 and 2 take name and email, and child 3 submits, so reordering that layout
            // breaks this helper.
            ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(1)).setText(name);
            ((EditText) form.getChildAt(2)).setText(email);
            form.getChildAt(3).performClick();
        }
        // Both Back and submit must finish the sign-in screen, or no result would come back.
        assertTrue(screen.isFinishing());
        // The screen's result code and data are passed to MainActivity by hand through
        // receiveResult, using the same intent that started it for a result.
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestApp.idle(0);
    }

    static String snackbar(Activity activity) {
        // Idles first so a snackbar posted by the last action is attached; returns null when none
        // is found, instead of failing.
        TestApp.idle(0);
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void signInShowsTheUserAndTheProfileSignsOut() {
        MainActivity main = TestApp.startMain();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView name = header.findViewById(R.id.drawer_username);
        Button login = header.findViewById(R.id.drawer_login);
        assertEquals("Sign in", login.getText().toString());

        // Back on the sign-in screen yields a cancelled result and leaves no current user.
        signIn(main, null, null, true);
        assertEquals("Sign-in cancelled", snackbar(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        signIn(main, "Ann Lee", "ann@example.com", false);
        assertEquals("Signed in", snackbar(main));
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals("Sign out", login.getText().toString());
        // Once a user is signed in, the same button signs out and its text flips back to "Sign
        // in".
        login.performClick();
        assertEquals("Signed out", snackbar(main));
        assertEquals("Sign in", login.getText().toString());
        // Keeps the active network so it can be restored after the offline check.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the button reports the missing connection instead of opening the
        // sign-in screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.performClick();
        assertEquals("No internet connection", snackbar(main));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Signs in again so the profile screen has a user to show.
        signIn(main, "Ann Lee", "ann@example.com", false);

        // Profile: email, verification (resend), sign out.
        header.findViewById(R.id.drawer_profile).performClick();
        ProfileActivity profile = TestApp.follow(main, ProfileActivity.class);
        TextView verified = profile.findViewById(R.id.person_profile_verified);
        assertEquals("ann@example.com", ((TextView) profile.findViewById(R.id.person_profile_email)).getText().toString());
        assertEquals("Email not verified", verified.getText().toString());
        // Tapping the verification text opens a dialog; confirming it marks the current user's
        // email as verified.
        verified.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        // Signing out from the profile finishes ProfileActivity and clears FirebaseAuth's current
        // user.
        profile.findViewById(R.id.person_profile_sign_out).performClick();
        assertTrue(profile.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
