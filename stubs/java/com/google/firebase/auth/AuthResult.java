/*
 * Stand-in for Firebase Authentication's AuthResult: what a sign-in task of the in-process service
 * (FirebaseAuth, this folder) gives back.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
