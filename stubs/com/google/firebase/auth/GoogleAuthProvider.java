// Stand-in for Firebase Authentication's GoogleAuthProvider (firebase-auth, not served here).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /**
     * The access token is not used by the stand-in: the ID token names the Google account.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
