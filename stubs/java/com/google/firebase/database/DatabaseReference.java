/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-process tree
 * kept by FirebaseDatabase (this folder).
 */
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    /** Characters of push keys, in ASCII order so that keys sort like their creation. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static long pushCounter;

    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** "a/b" walks two levels. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new unique key: 8 characters of the time in milliseconds, then 12 of a counter
     * that starts at a random value for every new millisecond and grows within it, so keys made
     * later sort after keys made earlier.
     */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        long counter;
        synchronized (DatabaseReference.class) {
            if (now <= lastPushTime) {
                now = lastPushTime;
                pushCounter++;
            } else {
                lastPushTime = now;
                pushCounter = RANDOM.nextLong() >>> 4; // 60 random bits, room left to count up
            }
            counter = pushCounter;
        }
        return child(encode(now, 8) + encode(counter, 12));
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }

    /** The last path segment; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the value here (maps and lists become children; null or empty removes) and notifies listeners. */
    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.convert(value));
    }

    /** Deletes the value here, then calls the listener on the main looper. */
    public void removeValue(final CompletionListener listener) {
        database.write(path, null);
        FirebaseDatabase.postToMain(() -> listener.onComplete(null, this));
    }

    /** Delivers the current value at once (on the main looper) and again after every change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
