/* Stand-in for Firebase Authentication's FirebaseAuthRecentLoginRequiredException (see FirebaseAuth). */
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String code, String message) {
        super(code, message);
    }
}
