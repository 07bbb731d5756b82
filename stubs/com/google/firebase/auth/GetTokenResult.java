// Stand-in for Firebase Authentication's GetTokenResult (firebase-auth, not served here): the
// claims of the local user's ID token.
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {
    private final Map<String, Object> claims;

    GetTokenResult(Map<String, Object> claims) {
        this.claims = claims;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }
}
