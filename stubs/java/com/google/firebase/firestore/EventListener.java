/*
 * Stand-in for Cloud Firestore's EventListener, the snapshot callback type. The app declares one
 * (backend_utils/Connections) but never registers it, so the in-process store
 * (FirebaseFirestore, this folder) has no snapshot listeners.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
