// Stand-in for FirebaseUI Auth's AuthUI (firebase-ui-auth, not served here): the sign-in intent
// opens the stand-in's one screen, SignInStandInActivity, which signs a local user in.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * Builds an intent for SignInStandInActivity that carries the theme and the provider ids set on
 * the builder, and signOut clears both local accounts through SignInStandIn.
 */
public class AuthUI {
    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Signs out of Firebase and of the Google account, as FirebaseUI does.
     */
    public Task<Void> signOut(Context context) {
        SignInStandIn.signOutUser(SignInStandIn.prefs(context));
        SignInStandIn.signOutGoogle(SignInStandIn.prefs(context));
        // The task is already complete when it is returned, unlike FirebaseUI, whose sign-out task
        // completes later.
        return Tasks.forResult(null);
    }

    public static class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static class FacebookBuilder {
            /**
             * The permissions are dropped, unlike FirebaseUI, which requests them from Facebook.
             */
            public FacebookBuilder setPermissions(List<String> permissions) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }

    public class SignInIntentBuilder {
        private int theme;
        private String[] providers = new String[0];

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * The stand-in's screen is built in code: a custom picker layout is not shown.
         */
        public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout authMethodPickerLayout) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers = new String[idpConfigs.size()];
            for (int i = 0; i < providers.length; i++) {
                providers[i] = idpConfigs.get(i).providerId;
            }
            return this;
        }

        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), SignInStandInActivity.class)
                    .putExtra(SignInStandInActivity.EXTRA_MODE, SignInStandInActivity.MODE_AUTH_UI)
                    .putExtra(SignInStandInActivity.EXTRA_THEME, theme)
                    .putExtra(SignInStandInActivity.EXTRA_PROVIDERS, providers);
        }
    }
}
