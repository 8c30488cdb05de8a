/* Stand-in for Cloud Functions' error (see FirebaseFunctions). */
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {
    /**
     * Firebase defines many more codes than these two.
     */
    public enum Code { NOT_FOUND, INTERNAL }

    private final Code code;

    public FirebaseFunctionsException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
