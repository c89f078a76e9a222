/*
 * Stand-in for Cloud Firestore's CollectionReference: a collection path in the in-process store
 * (FirebaseFirestore, this folder).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {

    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(store.snapshots(path)));
    }
}
