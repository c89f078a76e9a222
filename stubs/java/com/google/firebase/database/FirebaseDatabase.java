/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one
 * in-process tree of values. Inner nodes are maps of children, leaves are String, Long, Double or
 * Boolean; an empty map is no value. The tree is copy-on-write, so a snapshot handed out is never
 * changed afterwards. Listeners are called on the main looper, as the SDK does.
 *
 * Initial content: the JSON file named by the system property "firebase.database.json" (the tree
 * starts empty when it is unset). Objects and arrays become children (array items keyed "0",
 * "1", ...), integers become Long, decimals Double. In string values a leading "{dir}" is replaced
 * by the file: URI of the JSON file's folder (for example "{dir}/images/a.png" becomes
 * "file:///work/main/stubs/data/images/a.png"), so the sample's image URLs resolve wherever the
 * checkout lies.
 *
 * Creating the instance also starts the search back end (SearchBackend) that answers
 * search_v2/request.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Children order of the SDK: keys that are 32-bit integers first, numerically, then the rest by text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load(System.getProperty("firebase.database.json")));
            new SearchBackend(instance).start();
        }
        return instance;
    }

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    /** Everything is kept in memory only, so there is nothing to switch. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    // ---- the tree

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Puts an already converted value (null removes) and tells every listener whose value changed. */
    void write(List<String> path, Object value) {
        List<Runnable> deliveries = new ArrayList<>();
        synchronized (this) {
            List<Object> before = new ArrayList<>();
            for (Registration r : registrations) before.add(read(r.path));
            root = put(root, path, 0, value);
            for (int i = 0; i < registrations.size(); i++) {
                Registration r = registrations.get(i);
                Object now = read(r.path);
                if (!equal(before.get(i), now)) deliveries.add(delivery(r, now));
            }
        }
        for (Runnable d : deliveries) postToMain(d);
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(cast(node));
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    // ---- listeners

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        postToMain(delivery(r, read(path)));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) registrations.remove(i);
        }
    }

    private Runnable delivery(final Registration r, final Object node) {
        return () -> {
            synchronized (FirebaseDatabase.this) {
                if (!registrations.contains(r)) return; // removed before its turn came
            }
            r.listener.onDataChange(new DataSnapshot(new DatabaseReference(this, r.path), node));
        };
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    // ---- values

    /** Turns what callers pass to setValue into tree form: maps (and lists, keyed by index) become children. */
    static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = convert(e.getValue());
                if (child != null) children.put(String.valueOf(e.getKey()), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = convert(list.get(i));
                if (child != null) children.put(String.valueOf(i), child);
            }
        } else {
            throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
        }
        return children.isEmpty() ? null : children;
    }

    private static Object load(String jsonPath) {
        if (jsonPath == null || jsonPath.isEmpty()) return null;
        Path file = Paths.get(jsonPath).toAbsolutePath().normalize();
        String dir = file.getParent().toUri().toString();
        if (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return convert(fromJson(JsonParser.parseReader(reader), dir));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read firebase.database.json = " + jsonPath, e);
        }
    }

    /** JSON to plain maps, lists and leaves (integers as Long), with "{dir}" resolved. */
    private static Object fromJson(JsonElement json, String dir) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), fromJson(e.getValue(), dir));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(fromJson(e, dir));
            return list;
        }
        if (json.isJsonNull()) return null;
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            String text = p.getAsString();
            boolean decimal = text.contains(".") || text.contains("e") || text.contains("E");
            return decimal ? (Object) p.getAsDouble() : (Object) p.getAsLong();
        }
        String s = p.getAsString();
        return s.startsWith("{dir}") ? dir + s.substring("{dir}".length()) : s;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        try {
            Integer value = Integer.valueOf(key);
            return key.equals(value.toString()) ? value : null; // "007" or "+5" are text keys
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
