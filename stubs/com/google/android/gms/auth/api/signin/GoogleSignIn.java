// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served here): the signed-in
// account and its granted scopes are those the sign-in stand-in keeps
// (see com.firebase.ui.auth.SignInStandIn); sign-in and consent go through SignInStandInActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.firebase.ui.auth.SignInStandIn;
import com.firebase.ui.auth.SignInStandInActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = SignInStandIn.prefs(context);
        String email = prefs.getString("google_email", null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(prefs.getString("google_name", ""), email, prefs.getString("google_id_token", null));
    }

    /**
     * Fails with an ApiException when the screen returned no account (no data, or an error code).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        if (data.hasExtra(SignInStandInActivity.EXTRA_ERROR)) {
            return Tasks.forException(new ApiException(new Status(data.getIntExtra(SignInStandInActivity.EXTRA_ERROR, 0))));
        }
        String email = data.getStringExtra(SignInStandInActivity.EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(SignInStandInActivity.EXTRA_NAME), email,
                data.getStringExtra(SignInStandInActivity.EXTRA_ID_TOKEN)));
    }

    /**
     * True when every scope was granted to the account (grants are read from the stand-in's store,
     * so an account object from before a grant sees it).
     */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        Set<String> granted = SignInStandIn.prefs().getStringSet("scopes:" + account.email, new HashSet<>());
        for (Scope scope : scopes) {
            if (!granted.contains(scope.getScopeUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the stand-in's consent screen; the activity gets RESULT_OK with data under requestCode
     * once the scopes are granted, RESULT_CANCELED on Back.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            uris[i] = scopes[i].getScopeUri();
        }
        activity.startActivityForResult(new Intent(activity, SignInStandInActivity.class)
                .putExtra(SignInStandInActivity.EXTRA_MODE, SignInStandInActivity.MODE_GRANT)
                .putExtra(SignInStandInActivity.EXTRA_NAME, account.displayName)
                .putExtra(SignInStandInActivity.EXTRA_EMAIL, account.email)
                .putExtra(SignInStandInActivity.EXTRA_SCOPES, uris), requestCode);
    }
}
