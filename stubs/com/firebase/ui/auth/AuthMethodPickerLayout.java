// Stand-in for FirebaseUI Auth's AuthMethodPickerLayout (firebase-ui-auth, not served here). The
// stand-in's sign-in screen is built in code and shows no custom picker layout, so the builder
// only takes what the app gives it.
package com.firebase.ui.auth;

public class AuthMethodPickerLayout {
    private AuthMethodPickerLayout() {
    }

    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder setGoogleButtonId(int googleButtonId) {
            return this;
        }

        public Builder setEmailButtonId(int emailButtonId) {
            return this;
        }

        public Builder setFacebookButtonId(int facebookButtonId) {
            return this;
        }

        public AuthMethodPickerLayout build() {
            return new AuthMethodPickerLayout();
        }
    }
}
