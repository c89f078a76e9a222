/*
 * Stand-in for Cloud Firestore's DocumentReference: a document path in the in-process store
 * (FirebaseFirestore, this folder).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(store, path + "/" + id);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(store.snapshot(path));
    }

    /** Replaces the whole document with these fields. */
    public Task<Void> set(Map<String, ?> data) {
        store.put(path, data);
        return Tasks.forResult(null);
    }
}
