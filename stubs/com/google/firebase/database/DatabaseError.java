// Stand-in for the Firebase Realtime Database client: an error handed to onCancelled (the
// in-memory stand-in never cancels a listener).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
