// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth, not served here): the local
// user of the sign-in stand-in, as it was when read (like the real one, only reload() refreshes it).
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.net.Uri;

import com.firebase.ui.auth.SignInStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseUser {
    private final SharedPreferences prefs;
    private final String displayName;
    private final String email;
    private boolean emailVerified;

    FirebaseUser(SharedPreferences prefs, String displayName, String email, boolean emailVerified) {
        this.prefs = prefs;
        this.displayName = displayName;
        this.email = email;
        this.emailVerified = emailVerified;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Local users have no picture.
     */
    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * Reads the stored verification again, as the real one fetches the user's data anew.
     */
    public Task<Void> reload() {
        emailVerified = prefs.getBoolean("verified:" + email, false);
        return Tasks.forResult(null);
    }

    /**
     * There is no mail to send: the stand-in takes the link as followed, so the address reads as
     * verified from the next getCurrentUser() on.
     */
    public Task<Void> sendEmailVerification() {
        prefs.edit().putBoolean("verified:" + email, true).apply();
        return Tasks.forResult(null);
    }

    /**
     * The token's claims hold the custom claim admin = true only for an address listed in the
     * stand-in's admin_emails setting (see SignInStandIn).
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("email", email);
        if (SignInStandIn.isAdmin(prefs, email)) {
            claims.put("admin", true);
        }
        return Tasks.forResult(new GetTokenResult(claims));
    }
}
