/*
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-process tree (FirebaseDatabase,
 * this folder) has no permissions and no network, so it never cancels a listener or fails a write:
 * callbacks get null where the SDK would pass an error, and no instance is ever made.
 */
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
