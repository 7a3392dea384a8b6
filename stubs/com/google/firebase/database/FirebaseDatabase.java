// Stand-in for the Firebase Realtime Database client: one in-memory JSON tree shared by the whole
// process. Nodes are Strings, Longs, Doubles, Booleans or maps of child key to node, kept in
// Firebase key order; an empty map is never stored, so removing a node's last child removes the
// node. The starting tree is read from the JSON file named by the system property
// "firebase.database.json", if set; writes stay in memory. Listeners hear of every write that
// changes what their query sees, on the Android main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    // Keys that are 32-bit integers come first in numeric order, then the others as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCounter;

    private Object root;
    private final List<Listening> listenings = new ArrayList<>();

    private static final class Listening {
        final Query query;
        final ValueEventListener listener;
        Object seen;

        Listening(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database.json");
            if (file != null) {
                try {
                    String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                    instance.root = normalize(fromJson(new JSONTokener(text).nextValue()));
                } catch (Exception e) {
                    throw new RuntimeException("cannot load " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(List<String> path) {
        return nodeAt(root, path);
    }

    synchronized void write(List<String> path, Object value) {
        root = replace(root, path, 0, normalize(value));
        for (Listening l : listenings) {
            Object now = l.query.view(root);
            if (!Objects.equals(now, l.seen)) {
                l.seen = now;
                deliver(l, now);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        Listening l = new Listening(query, listener);
        listenings.add(l);
        l.seen = query.view(root);
        deliver(l, l.seen);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listenings.removeIf(l -> l.listener == listener);
    }

    private synchronized boolean isListening(Listening l) {
        return listenings.contains(l);
    }

    private void deliver(Listening l, Object node) {
        DataSnapshot snapshot = new DataSnapshot(l.query.getRef().getKey(), node);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isListening(l)) {
                l.listener.onDataChange(snapshot);
            }
        });
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    // Returns a copy of node with the value at path[i..] replaced; the old tree is left untouched,
    // so snapshots already handed out keep their data.
    private static Object replace(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        }
        Object child = replace(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        return parts;
    }

    // Turns a written value into a tree node: Lists become maps keyed "0", "1", ...; integral
    // numbers become Longs and the others Doubles; nulls and empty maps disappear.
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                return ((Number) value).longValue();
            }
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            throw new IllegalArgumentException("unsupported value type: " + value.getClass());
        }
        return map.isEmpty() ? null : map;
    }

    private static Object fromJson(Object json) {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.opt(i)));
            return list;
        }
        return json;
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (Integer) (int) n : null;
    }

    // 8 characters of milliseconds, then 12 of a counter, in an alphabet sorted as ASCII, so
    // later keys sort after earlier ones.
    static synchronized String nextPushId() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        pushCounter++;
        return encode(lastPushTime, 8) + encode(pushCounter, 12);
    }

    private static String encode(long n, int length) {
        char[] out = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            out[i] = PUSH_CHARS.charAt((int) (n % 64));
            n /= 64;
        }
        return new String(out);
    }
}
