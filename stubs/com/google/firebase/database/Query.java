/* Stand-in for the Realtime Database query (see FirebaseDatabase): reads and orderByChild/equalTo/endAt. */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final Object equalTo;
    private Double endAt;

    Query(FirebaseDatabase db, String path, String orderBy, Object equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public DatabaseReference getRef() {
        return db.getReference(path);
    }

    /** Children whose orderBy value is a number at most this one. */
    public Query endAt(double value) {
        Query q = new Query(db, path, orderBy, equalTo);
        q.endAt = value;
        return q;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    Object filter(Object value) {
        if (orderBy == null || (equalTo == null && endAt == null) || !(value instanceof Map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object v = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
            // When both endAt and equalTo are set, only endAt decides here, whereas Firebase
            // refuses to combine them.
            boolean match = endAt != null ? v instanceof Number && ((Number) v).doubleValue() <= endAt : Objects.equals(v, equalTo);
            if (e.getValue() instanceof Map && match) {
                // Children keep the input map's order; Firebase orders query results by the child
                // value.
                out.put((String) e.getKey(), e.getValue());
            }
        }
        return out.isEmpty() ? null : out;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.listeners.add(new Object[]{path, listener, this});
        }
        db.deliver(path, listener, this, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.deliver(path, listener, this, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (db) {
            db.listeners.removeIf(l -> l[1] == listener);
        }
    }
}
