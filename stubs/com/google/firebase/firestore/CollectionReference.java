/* Stand-in for Cloud Firestore's collection reference (see FirebaseFirestore). */
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String id) {
        // The id is not checked, unlike Firestore, which rejects a null path.
        return new DocumentReference(firestore, path + "/" + id);
    }
}
