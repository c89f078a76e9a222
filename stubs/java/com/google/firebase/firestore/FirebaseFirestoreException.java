/*
 * Stand-in for Cloud Firestore's FirebaseFirestoreException, named by EventListener.onEvent. The
 * in-process store (FirebaseFirestore, this folder) never fails, so it never makes one.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    private FirebaseFirestoreException(String message) {
        super(message);
    }
}
