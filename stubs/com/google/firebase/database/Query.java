// Stand-in for the Firebase Realtime Database client: a read of one node of the in-memory tree,
// optionally narrowed to the children whose child `orderByChild` equals a value, ordered by that
// child's value (ties by key), and cut to the first n children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderChild;
    private final boolean hasEqual;
    private final Object equalValue;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, String orderChild, boolean hasEqual, Object equalValue, int limit) {
        this.db = db;
        this.path = path;
        this.orderChild = orderChild;
        this.hasEqual = hasEqual;
        this.equalValue = equalValue;
        this.limit = limit;
    }

    public Query orderByChild(String name) {
        return new Query(db, path, name, hasEqual, equalValue, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderChild, true, value, limit);
    }

    public Query limitToFirst(int n) {
        return new Query(db, path, orderChild, hasEqual, equalValue, n);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    // What this query sees of the tree: the node itself, or a map of the kept children in query
    // order (null when none are kept).
    Object view(Object root) {
        Object node = FirebaseDatabase.nodeAt(root, path);
        if (orderChild == null && !hasEqual && limit < 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            if (!hasEqual || equalValue.equals(orderValue(entry))) kept.add(entry);
        }
        if (orderChild != null) {
            kept.sort((a, b) -> {
                int c = compareValues(orderValue(a), orderValue(b));
                return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) {
            if (limit >= 0 && result.size() >= limit) break;
            result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        if (orderChild == null) return entry.getKey();
        return FirebaseDatabase.nodeAt(entry.getValue(), FirebaseDatabase.split(orderChild));
    }

    // Firebase's value order: missing, then false and true, then numbers, then strings, then
    // objects.
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}
