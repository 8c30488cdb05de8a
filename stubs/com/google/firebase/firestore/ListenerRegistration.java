/* Stand-in for Cloud Firestore's listener registration (see FirebaseFirestore). */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
