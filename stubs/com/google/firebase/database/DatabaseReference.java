// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database, not served here):
// names a path and nothing more.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
