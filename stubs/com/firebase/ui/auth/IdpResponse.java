// Stand-in for FirebaseUI Auth's IdpResponse (firebase-ui-auth, not served here): reads the result
// that SignInStandInActivity returns.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /**
     * Null when the screen was left with Back (no result data), as FirebaseUI gives.
     */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        if (resultIntent.hasExtra(SignInStandInActivity.EXTRA_ERROR)) {
            int code = resultIntent.getIntExtra(SignInStandInActivity.EXTRA_ERROR, 0);
            return new IdpResponse(new FirebaseUiException(code, "Sign-in failed with code " + code));
        }
        if (resultIntent.hasExtra(SignInStandInActivity.EXTRA_EMAIL)) {
            return new IdpResponse(null);
        }
        return null;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
