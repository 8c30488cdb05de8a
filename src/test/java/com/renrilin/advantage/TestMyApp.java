package com.renrilin.advantage;

import android.os.Build;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric starts this in place of MyApp (its rule: "Test" + the manifest's application name). On a
 * device the manifest's FirebaseInitProvider initialises Firebase before MyApp.onCreate; Robolectric
 * starts no content provider, so this does that one step, then runs MyApp as it is. Android's runtime
 * also sets the http.agent property at start, which a plain JVM lacks (AppUtils.applyUserAgent reads it).
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
                    + Build.MODEL + " Build/" + Build.ID + ")");
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
