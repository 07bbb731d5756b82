// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth, not served here): the local
// Google account of the sign-in stand-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    final String displayName;
    final String email;
    private final String idToken;

    GoogleSignInAccount(String displayName, String email, String idToken) {
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Null unless the sign-in asked for one (GoogleSignInOptions.Builder.requestIdToken).
     */
    public String getIdToken() {
        return idToken;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
