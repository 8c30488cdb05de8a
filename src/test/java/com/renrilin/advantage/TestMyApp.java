/*
 * Application that Robolectric starts in MyApp's place. onCreate prepares the process in a set
 * order: it resets the LocalBroadcastManager singleton, sets http.agent, starts the local cloud
 * and sets its properties, and may point the weather servers at local data. It then installs the
 * service package when -Dtablet is true, initialises Firebase and finally runs MyApp.onCreate,
 * which reads everything set before it.
 */
package com.renrilin.advantage;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.firebase.FirebaseApp;

import org.robolectric.Shadows;

import standin.CloudStandIn;
import standin.WeatherServersStandIn;

/**
 * Robolectric starts this in place of MyApp (its rule: "Test" + the manifest's application name). On a
 * device the manifest's FirebaseInitProvider initialises Firebase before MyApp.onCreate; Robolectric
 * starts no content provider, so this does that one step, then runs MyApp as it is. Android's runtime
 * also sets the http.agent property at start, which a plain JVM lacks (AppUtils.applyUserAgent reads it).
 * The cloud services (-Dcloud.base.url), the internet probe (-Dconnectivity.probe) and, unless a test set
 * it, the version files' host (-Dstrings.files.url) point at the local cloud stand-in, and the weather
 * servers (-Dbom.url...) at their stand-in unless a test set them; -Dtablet=true
 * starts the wall tablet.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        try { // a new process: no local receivers of an earlier run's app
            // Clearing the static mInstance field makes the next getInstance build a new manager
            // for this application; if the field is not found, the app fails to start.
            java.lang.reflect.Field local = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            local.setAccessible(true);
            local.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Set only when absent, so a value already set in the JVM wins.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
                    + Build.MODEL + " Build/" + Build.ID + ")");
        }
        try {
            String cloud = CloudStandIn.start();
            System.setProperty("connectivity.probe", cloud.replaceAll("^http://|/$", ""));
            if (System.getProperty("strings.files.url") == null) System.setProperty("strings.files.url", cloud);
            // An unset bom.url is the sign that no test chose weather servers; the local ones are
            // then built from the /weather folder on the test classpath.
            if (System.getProperty("bom.url") == null) {
                new WeatherServersStandIn(new java.io.File(TestMyApp.class.getResource("/weather").toURI())).pointAppHere();
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // The package must be installed before super.onCreate, because MyApp looks for it there.
        if (Boolean.getBoolean("tablet")) { // -Dtablet=true: the wall tablet, where the service app is installed
            PackageInfo service = new PackageInfo();
            service.packageName = "com.renrilin.advantage.aaservice";
            Shadows.shadowOf(getPackageManager()).installPackage(service);
        }
        // Done before super.onCreate, as the manifest's provider does on a device.
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
