/*
 * Stand-in for Firebase Authentication's FirebaseAuthUserCollisionException: the in-process
 * FirebaseAuth (this folder) fails a sign-up with it when the e-mail already has an account.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthUserCollisionException extends FirebaseException {

    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
