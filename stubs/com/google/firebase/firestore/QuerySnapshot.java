// Replacement for Cloud Firestore's QuerySnapshot (firebase-firestore, not served here): the
// documents a query of the in-memory store matched, in the query's order.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
