// Stand-in for Firebase Authentication's AuthResult (firebase-auth, not served here): the result of
// a sign-in through the stand-in FirebaseAuth.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
