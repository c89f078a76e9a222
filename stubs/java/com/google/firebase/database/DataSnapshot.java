/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging view of one node of the
 * in-process tree (FirebaseDatabase, this folder) as it was when the snapshot was made.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * The value as plain Java objects: String, Long, Double, Boolean, a List when the children are
     * keyed 0..n-1, else a Map; null when there is nothing here.
     */
    public Object getValue() {
        return plain(node);
    }

    /** "a/b" walks two levels; a missing child gives a snapshot without a value. */
    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        Object value = node;
        for (String key : childRef.path.subList(ref.path.size(), childRef.path.size())) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return new DataSnapshot(childRef, value);
    }

    /** The children in key order (integer keys first, numerically, then the others by text). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : FirebaseDatabase.cast(node).entrySet()) {
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = FirebaseDatabase.cast(node);
        boolean indexed = true;
        int i = 0;
        for (String key : children.keySet()) {
            if (!key.equals(String.valueOf(i++))) {
                indexed = false;
                break;
            }
        }
        if (indexed) {
            List<Object> list = new ArrayList<>();
            for (Object child : children.values()) list.add(plain(child));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) map.put(e.getKey(), plain(e.getValue()));
        return map;
    }
}
