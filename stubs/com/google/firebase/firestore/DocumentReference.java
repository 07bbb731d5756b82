// Replacement for Cloud Firestore's DocumentReference (firebase-firestore, not served here): one
// document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * A document that does not exist gives a snapshot without data.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), firestore.read(path)));
    }

    /**
     * Replaces the whole document (no merge).
     */
    public Task<Void> set(Object data) {
        firestore.write(path, data);
        return Tasks.forResult(null);
    }
}
