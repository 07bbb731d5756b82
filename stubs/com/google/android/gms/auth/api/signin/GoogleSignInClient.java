// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth, not served here).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.firebase.ui.auth.SignInStandInActivity;
import com.google.android.gms.common.api.Scope;

/**
 * Unlike Google's GoogleSignInClient, this stub has no signOut, revokeAccess or silentSignIn, and
 * does not extend GoogleApi.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Opens the stand-in's sign-in screen; its result goes to GoogleSignIn.getSignedInAccountFromIntent.
     */
    public Intent getSignInIntent() {
        String[] scopes = new String[options.scopes.size()];
        int i = 0;
        for (Scope scope : options.scopes) {
            scopes[i++] = scope.getScopeUri();
        }
        return new Intent(context, SignInStandInActivity.class)
                .putExtra(SignInStandInActivity.EXTRA_MODE, SignInStandInActivity.MODE_GOOGLE)
                .putExtra(SignInStandInActivity.EXTRA_SCOPES, scopes)
                .putExtra(SignInStandInActivity.EXTRA_ID_TOKEN_REQUESTED, options.idTokenRequested);
    }
}
