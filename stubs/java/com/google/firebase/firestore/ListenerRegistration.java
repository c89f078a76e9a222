/*
 * Stand-in for Cloud Firestore's ListenerRegistration. The app only declares a field of this type
 * (backend_utils/Connections) and never gets or uses one, so it has no members.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
}
