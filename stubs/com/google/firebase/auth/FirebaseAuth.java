// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth, not served here): the user is
// the local one that the sign-in stand-in keeps (see com.firebase.ui.auth.SignInStandIn).
package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.firebase.ui.auth.SignInStandIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private final SharedPreferences prefs;

    private FirebaseAuth(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Needs the default FirebaseApp, like the real one.
     */
    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(SignInStandIn.prefs(FirebaseApp.getInstance().getApplicationContext()));
    }

    /**
     * The signed-in user as stored now, or null when nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        String email = prefs.getString("user_email", null);
        if (email == null) {
            return null;
        }
        return new FirebaseUser(prefs, prefs.getString("user_name", ""), email,
                prefs.getBoolean("verified:" + email, false));
    }

    /**
     * Signs out of Firebase only; a Google account stays signed in (AuthUI.signOut ends both).
     */
    public void signOut() {
        SignInStandIn.signOutUser(prefs);
    }

    /**
     * A Google credential is accepted when its ID token is the one issued to the signed-in Google
     * account; that account becomes the user, with a verified email as Google's are.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = prefs.getString("google_id_token", null);
        if (token == null || !token.equals(credential.idToken)) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
        SignInStandIn.signInUser(prefs, prefs.getString("google_name", ""), prefs.getString("google_email", ""), true);
        FirebaseUser user = getCurrentUser();
        return Tasks.forResult(() -> user);
    }
}
