// Stand-in for FirebaseUI Auth's FirebaseUiException (firebase-ui-auth, not served here): the error
// a sign-in through the stand-in screen ended with.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
