/*
 * Stand-in for Cloud Firestore's QuerySnapshot: the documents of one collection of the in-process
 * store (FirebaseFirestore, this folder) as they were when it was read.
 */
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
