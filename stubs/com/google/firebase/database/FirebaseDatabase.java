/*
 * In-memory stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database,
 * not served): one JSON-like tree per database URL, references by path, set/update/remove with
 * completion listeners, value listeners told of every change under their path on the main thread,
 * single-value reads, an orderByChild/equalTo query, transactions and onDisconnect writes applied by goOffline.
 * A run or test seeds it with getReference(path).setValue(value). Only the members the app calls.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Object[]> listeners = new ArrayList<>(); // {path, ValueEventListener, Query or null}
    final List<Object[]> onDisconnect = new ArrayList<>(); // {path, value}

    public static FirebaseDatabase getInstance() {
        return getInstance("default");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        return INSTANCES.computeIfAbsent(url, k -> new FirebaseDatabase());
    }

    /**
     * This ignores the flag, and unlike Firebase, it does not throw when called after the database
     * is already in use.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public void purgeOutstandingWrites() {
    }

    public void goOnline() {
    }

    public void goOffline() {
        List<Object[]> pending;
        synchronized (this) {
            pending = new ArrayList<>(onDisconnect);
            onDisconnect.clear();
        }
        for (Object[] w : pending) write((String) w[0], w[1]);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalise(path));
    }

    static String normalise(String path) {
        return String.join("/", java.util.Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new));
    }

    synchronized Object read(String path) {
        Object node = root;
        if (path.isEmpty()) return copy(root);
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        synchronized (this) {
            if (path.isEmpty()) {
                root.clear();
                if (value instanceof Map) root.putAll((Map<String, Object>) copy(value));
            } else {
                String[] keys = path.split("/");
                Map<String, Object> node = root;
                for (int i = 0; i < keys.length - 1; i++) {
                    Object next = node.get(keys[i]);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        node.put(keys[i], next);
                    }
                    node = (Map<String, Object>) next;
                }
                // Removing a leaf here keeps its now-empty parent maps, so reading a parent gives
                // an empty map, while Firebase drops empty nodes and gives null.
                if (value == null) node.remove(keys[keys.length - 1]);
                else node.put(keys[keys.length - 1], copy(value));
            }
        }
        List<Object[]> toTell;
        synchronized (this) {
            toTell = new ArrayList<>(listeners);
        }
        // Every write under, above or at a listened path is delivered, even when the value did not
        // change, whereas Firebase raises no value event for an unchanged value.
        for (Object[] l : toTell) {
            String p = (String) l[0];
            if (p.isEmpty() || path.isEmpty() || path.equals(p) || path.startsWith(p + "/") || p.startsWith(path + "/")) {
                deliver(p, (ValueEventListener) l[1], (Query) l[2], false);
            }
        }
    }

    void deliver(String path, ValueEventListener listener, Query query, boolean once) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!once) {
                synchronized (this) {
                    boolean live = false;
                    for (Object[] l : listeners) live |= l[1] == listener;
                    if (!live) return;
                }
            }
            Object value = read(path);
            if (query != null) value = query.filter(value);
            listener.onDataChange(new DataSnapshot(new DatabaseReference(this, path), value));
        });
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        // The device clock at write time replaces the timestamp, whereas Firebase stores the
        // server's time.
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis(); // as a whole value or inside a map
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return out;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }
}
