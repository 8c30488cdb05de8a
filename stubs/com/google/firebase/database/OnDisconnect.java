/* Stand-in for the Realtime Database onDisconnect write (see FirebaseDatabase); goOffline applies it. */
package com.google.firebase.database;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setValue(Object value, DatabaseReference.CompletionListener listener) {
        synchronized (ref.db) {
            ref.db.onDisconnect.add(new Object[]{ref.path, value});
        }
        // The listener runs at once on the calling thread, unlike Firebase, which calls it later.
        listener.onComplete(null, ref);
    }
}
