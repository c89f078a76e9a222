/*
 * Stand-in for Firebase Authentication's GoogleAuthProvider: wraps a Google sign-in token for the
 * in-process FirebaseAuth (this folder).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** The ID token names the user; the access token is used when there is no ID token. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
