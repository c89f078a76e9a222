/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): a plain in-process
 * sign-in service. It keeps the accounts made with e-mail and password and the users of Google and
 * Facebook tokens, and which user is signed in. Results come back as
 * com.google.android.gms.tasks.Task, whose listeners run on the main looper.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class FirebaseAuth {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private final Map<String, FirebaseUser> usersByProviderToken = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    private FirebaseAuth() {
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes the account and signs it in; an e-mail that already has an account fails. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (usersByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "The e-mail address " + email.trim() + " is already used by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email.trim());
        usersByEmail.put(key, user);
        passwordsByEmail.put(key, password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (!usersByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseException("There is no account for " + email.trim() + "."));
        }
        if (!passwordsByEmail.get(key).equals(password)) {
            return Tasks.forException(new FirebaseException("The password is wrong."));
        }
        return signIn(usersByEmail.get(key));
    }

    /** Nothing is mailed in process; the request only fails when the e-mail has no account. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!usersByEmail.containsKey(key(email))) {
            return Tasks.forException(new FirebaseException("There is no account for " + email.trim() + "."));
        }
        return Tasks.forResult(null);
    }

    /** Signs in the user of the provider's token, making that user the first time. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseException("The " + credential.provider + " credential has no token."));
        }
        String key = credential.provider + " " + credential.token;
        FirebaseUser user = usersByProviderToken.get(key);
        if (user == null) {
            user = new FirebaseUser(newUid(), null);
            usersByProviderToken.put(key, user);
        }
        return signIn(user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        return uid.toString();
    }
}
