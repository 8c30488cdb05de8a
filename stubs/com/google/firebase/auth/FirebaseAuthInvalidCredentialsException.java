/* Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (see FirebaseAuth). */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(code, message);
    }
}
