// Stand-in for the Firebase Realtime Database client: a location in the in-memory tree, given as
// a '/'-separated path from the root, that can be read (as a Query) and written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, false, null, -1);
    }

    public DatabaseReference child(String path) {
        List<String> full = new ArrayList<>(this.path);
        full.addAll(FirebaseDatabase.split(path));
        return new DatabaseReference(db, full);
    }

    // A child under a new key made from the time and a counter; nothing is written.
    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushId());
    }

    // The last path segment; null for the root.
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // Writes a String, Number, Boolean, Map or List here; null removes the node.
    public void setValue(Object value) {
        db.write(path, value);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }
}
