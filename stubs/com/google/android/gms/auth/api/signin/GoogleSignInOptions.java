// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth, not served here): what the
// stand-in's sign-in screen is asked for (scopes, an ID token).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<>(), false);

    final Set<Scope> scopes;
    final boolean idTokenRequested;

    private GoogleSignInOptions(Set<Scope> scopes, boolean idTokenRequested) {
        this.scopes = scopes;
        this.idTokenRequested = idTokenRequested;
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private boolean idTokenRequested;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            idTokenRequested = options.idTokenRequested;
        }

        /**
         * The stand-in's accounts always carry their email.
         */
        public Builder requestEmail() {
            return this;
        }

        /**
         * The stand-in issues its own tokens: the server client id is not used.
         */
        public Builder requestIdToken(String serverClientId) {
            idTokenRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            for (Scope s : scopes) {
                this.scopes.add(s);
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, idTokenRequested);
        }
    }
}
