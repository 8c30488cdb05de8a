/* Stand-in for the Realtime Database snapshot (see FirebaseDatabase); getValue maps through Gson. */
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new Gson();
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        // The value is converted through Gson, so Gson's field-naming rules apply, unlike
        // Firebase, which uses its own class mapper.
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), type);
    }

    public <T> T getValue(GenericTypeIndicator<T> type) {
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), type.getType());
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }
}
