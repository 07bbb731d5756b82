// Part of the sign-in stand-in for Firebase Authentication, FirebaseUI Auth and Google Sign-In
// (none of them served here): the local accounts the stand-in signs in, kept in this
// application's SharedPreferences file "sign_in_stand_in" so that they outlive the process.
//
// Keys of that file:
//   user_name, user_email         the signed-in Firebase user (none when user_email is absent)
//   google_name, google_email,    the signed-in Google account (none when google_email is absent)
//   google_id_token               and the ID token it was issued, which GoogleAuthProvider
//                                 credentials are checked against
//   scopes:<email>                the OAuth scopes granted to that Google account (a string set);
//                                 grants stay when the account signs out, as Google keeps them
//   verified:<email>              true once a verification mail was "sent" for that address (the
//                                 stand-in has no mail, so sending stands for following the link);
//                                 users signed in through a Google credential are verified
//   admin_emails                  SETTING, written by nobody here: a comma-separated list of email
//                                 addresses whose ID tokens carry the custom claim admin = true.
//                                 Absent by default, so nobody is an admin. To make one, e.g.:
//                                 getSharedPreferences("sign_in_stand_in", MODE_PRIVATE).edit()
//                                     .putString("admin_emails", "ann@example.com").apply();
package com.firebase.ui.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class SignInStandIn {
    public static final String PREFS = "sign_in_stand_in";
    public static final String ADMIN_EMAILS = "admin_emails";

    private SignInStandIn() {
    }

    /**
     * The stand-in's preferences. Any caller with a context also makes the default FirebaseApp, as
     * the real FirebaseInitProvider does when the application starts.
     */
    public static SharedPreferences prefs(Context context) {
        FirebaseApp.initializeApp(context);
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences prefs() {
        return prefs(FirebaseApp.getInstance().getApplicationContext());
    }

    public static void signInUser(SharedPreferences prefs, String name, String email, boolean verified) {
        SharedPreferences.Editor editor = prefs.edit()
                .putString("user_name", name)
                .putString("user_email", email);
        if (verified) {
            editor.putBoolean("verified:" + email, true);
        }
        editor.apply();
    }

    /**
     * Signs the Google account in and returns its new ID token, or null when none was asked for.
     */
    public static String signInGoogle(SharedPreferences prefs, String name, String email, boolean idToken) {
        String token = idToken ? UUID.randomUUID().toString() : null;
        prefs.edit()
                .putString("google_name", name)
                .putString("google_email", email)
                .putString("google_id_token", token)
                .apply();
        return token;
    }

    public static void grantScopes(SharedPreferences prefs, String email, String[] scopes) {
        Set<String> granted = new HashSet<>(prefs.getStringSet("scopes:" + email, new HashSet<>()));
        if (scopes != null) {
            for (String scope : scopes) {
                granted.add(scope);
            }
        }
        prefs.edit().putStringSet("scopes:" + email, granted).apply();
    }

    public static void signOutUser(SharedPreferences prefs) {
        prefs.edit().remove("user_name").remove("user_email").apply();
    }

    public static void signOutGoogle(SharedPreferences prefs) {
        prefs.edit().remove("google_name").remove("google_email").remove("google_id_token").apply();
    }

    public static boolean isAdmin(SharedPreferences prefs, String email) {
        String admins = prefs.getString(ADMIN_EMAILS, "");
        for (String admin : admins.split(",")) {
            if (admin.trim().equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }
}
