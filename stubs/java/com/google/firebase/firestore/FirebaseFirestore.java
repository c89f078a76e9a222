/*
 * Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore): an in-process
 * document store. Each document is a map of fields kept under its full path
 * ("AppUsers/{uid}/Favorites/{key}"); a collection is the documents directly under its path.
 * Results come back as com.google.android.gms.tasks.Task, whose listeners run on the main looper.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    private FirebaseFirestore() {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized void put(String path, Map<String, ?> data) {
        documents.put(path, convertMap(data));
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                data == null ? null : new HashMap<>(data));
    }

    /** The documents directly in a collection, ordered by id as Firestore orders them by default. */
    synchronized List<DocumentSnapshot> snapshots(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (String path : documents.keySet()) {
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) result.add(snapshot(path));
        }
        return result;
    }

    /** Stored as Firestore reads values back: whole numbers Long, decimals Double, dates Timestamp. */
    private static Map<String, Object> convertMap(Map<?, ?> data) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : data.entrySet()) copy.put(String.valueOf(e.getKey()), convert(e.getValue()));
        return copy;
    }

    private static Object convert(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Map) return convertMap((Map<?, ?>) value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(convert(item));
            return list;
        }
        return value;
    }
}
