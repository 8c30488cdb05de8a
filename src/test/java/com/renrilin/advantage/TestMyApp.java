package com.renrilin.advantage;

import com.google.firebase.FirebaseApp;

import standin.CloudStandIn;

/**
 * Robolectric starts this in place of MyApp (its rule: "Test" + the manifest's application name). On a
 * device the manifest's FirebaseInitProvider initialises Firebase before MyApp.onCreate; Robolectric
 * starts no content provider, so this does that one step, then runs MyApp as it is. The cloud services
 * (-Dcloud.base.url) and the internet probe (-Dconnectivity.probe) point at the local cloud stand-in.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        try {
            System.setProperty("connectivity.probe", CloudStandIn.start().replaceAll("^http://|/$", ""));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
