/*
 * In-memory stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served):
 * documents by path, set and delete, and snapshot listeners told of every change on the main
 * thread. A run or test seeds documents with document(path).set(map). Only the members the app calls.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // Accepted at any time, while Firestore throws IllegalStateException once the instance has
        // been used.
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        // No check of the path; Firestore throws IllegalArgumentException for a collection path
        // with an even number of segments.
        return new CollectionReference(this, path);
    }

    public DocumentReference document(String path) {
        // No check of the path; Firestore throws IllegalArgumentException for a document path with
        // an odd number of segments.
        return new DocumentReference(this, path);
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : new HashMap<>(data));
    }

    void write(String path, Map<String, Object> data) {
        List<EventListener<DocumentSnapshot>> toTell;
        synchronized (this) {
            if (data == null) documents.remove(path); else documents.put(path, new HashMap<>(data));
            toTell = new ArrayList<>(listeners.getOrDefault(path, new ArrayList<>()));
        }
        for (EventListener<DocumentSnapshot> l : toTell) deliver(path, l);
    }

    ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        synchronized (this) {
            listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
        }
        deliver(path, listener);
        return () -> {
            synchronized (this) {
                List<EventListener<DocumentSnapshot>> list = listeners.get(path);
                if (list != null) list.remove(listener);
            }
        };
    }

    private void deliver(String path, EventListener<DocumentSnapshot> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean live;
            synchronized (this) {
                List<EventListener<DocumentSnapshot>> list = listeners.get(path);
                live = list != null && list.contains(listener);
            }
            if (live) listener.onEvent(snapshot(path), null);
        });
    }
}
