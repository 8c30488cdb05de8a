/* Stand-in for Cloud Firestore's settings (see FirebaseFirestore); the stand-in never persists. */
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    private final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public boolean isPersistenceEnabled() {
        return persistenceEnabled;
    }

    public static class Builder {
        private boolean persistenceEnabled = true;

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public boolean isPersistenceEnabled() {
            return persistenceEnabled;
        }

        /**
         * Keeps only the persistence flag; Firestore's settings also hold host, SSL and cache
         * size.
         */
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(persistenceEnabled);
        }
    }
}
