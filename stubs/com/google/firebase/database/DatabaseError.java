/* Stand-in for the Realtime Database error (see FirebaseDatabase). */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The stand-in's errors carry no code or details of their own. */
    public int getCode() {
        return -999;
    }

    public String getDetails() {
        return "";
    }
}
