// Stand-in for the Firebase Realtime Database client: an unchanging copy of one node of the
// in-memory tree (or of a query's kept children), as handed to listeners.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    // null for a missing node, the leaf value, or for an object node a Map of the children.
    @androidx.annotation.Nullable
    public Object getValue() {
        return plain(node);
    }

    public DataSnapshot child(String path) {
        List<String> parts = FirebaseDatabase.split(path);
        return new DataSnapshot(parts.isEmpty() ? key : parts.get(parts.size() - 1),
                FirebaseDatabase.nodeAt(node, parts));
    }

    // The children in the order of the query that made this snapshot (key order otherwise).
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    // A new T from its no-arg constructor, with each public field set from the child of the same
    // name (leaves turned into Strings for String fields). A leaf node is returned as is when it
    // is already a T (or as a String when T is String). Missing node -> null.
    public <T> T getValue(Class<T> type) {
        if (node == null) return null;
        if (!(node instanceof Map)) {
            return type == String.class ? type.cast(String.valueOf(node)) : type.cast(node);
        }
        try {
            T item = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object value = plain(((Map<?, ?>) node).get(field.getName()));
                if (value == null) continue;
                if (field.getType() == String.class) field.set(item, String.valueOf(value));
                else if (field.getType().isInstance(value)) field.set(item, value);
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot fill " + type.getName(), e);
        }
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), plain(e.getValue()));
        return copy;
    }
}
