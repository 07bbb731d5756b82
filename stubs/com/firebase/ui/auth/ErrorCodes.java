// Stand-in for FirebaseUI Auth's ErrorCodes (firebase-ui-auth, not served here).
package com.firebase.ui.auth;

public final class ErrorCodes {
    /**
     * Sign-in was tried without a network connection.
     */
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
