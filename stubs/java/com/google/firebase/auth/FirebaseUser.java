/*
 * Stand-in for Firebase Authentication's FirebaseUser: a user of the in-process sign-in service
 * (FirebaseAuth, this folder).
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /** Null for users signed in with a Google or Facebook token. */
    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", email=" + email + "}";
    }
}
