package com.renrilin.advantage;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric starts this in place of MyApp (its rule: "Test" + the manifest's application name). On a
 * device the manifest's FirebaseInitProvider initialises Firebase before MyApp.onCreate; Robolectric
 * starts no content provider, so this does that one step, then runs MyApp as it is.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
