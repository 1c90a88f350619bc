// Stand-in for Firebase Firestore (not served here): a document of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /** The app writes maps of field values; set replaces the whole document. */
    public Task<Void> set(Object data) {
        // The task comes back already complete, while Firestore completes it only when the server
        // accepts the write.
        return firestore.batch().set(this, data).commit();
    }

    public Task<Void> delete() {
        return firestore.batch().delete(this).commit();
    }
}
