// Stand-in for Firebase Authentication's AuthCredential (firebase-auth, not served here): carries
// the ID token that the stand-in FirebaseAuth checks.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
