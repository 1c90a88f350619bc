// Stand-in for Firebase Firestore (not served here): writes applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    @SuppressWarnings("unchecked")
    public WriteBatch set(DocumentReference document, Object data) {
        // Only maps work in this stub; a plain object fails this cast, though Firestore maps that
        // object's fields.
        writes.put(document.path, (Map<String, Object>) data);
        return this;
    }

    WriteBatch delete(DocumentReference document) {
        writes.put(document.path, null);
        return this;
    }

    public Task<Void> commit() {
        firestore.write(writes);
        return Tasks.forResult(null);
    }
}
