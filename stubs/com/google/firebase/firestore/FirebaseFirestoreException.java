/* Stand-in for Cloud Firestore's error (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Only some of Firestore's error codes are listed here.
     */
    public enum Code { OK, CANCELLED, UNKNOWN, NOT_FOUND, PERMISSION_DENIED, UNAVAILABLE, UNAUTHENTICATED }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
