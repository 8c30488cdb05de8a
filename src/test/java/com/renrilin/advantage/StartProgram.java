/*
 * Runs the whole app for a set time and dumps what its screen shows. start optionally brings up a
 * system on this machine, builds ActivityMain and drives it with run. If the multiple-systems
 * screen is up, it clicks the first system and runs again. show then prints every visible text and
 * draws the decor view to a PNG. collect walks the view tree depth first, so text comes out in
 * layout order.
 */
package com.renrilin.advantage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import standin.AirconSystemStandIn;

/**
 * Starts the program as Android would: MyApp from the manifest, then the launcher activity
 * ActivityMain; lets it run for -Dstart.seconds (10) of its time, prints the text the screen shows
 * and writes a picture of it to target/start-screen.png. Not a test (surefire runs it only by name):
 * mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Dtablet=true]
 * As a phone it finds the aircon system stand-in on this machine and picks it as a user would; -Dtablet=true starts it as the wall
 * tablet, where the companion service app is installed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /**
     * One aircon with two zones, LIVING open and BED closed; this is the data the system built
     * below reports to the app.
     */
    private static final String SYSTEM = "{\"system\":{\"name\":\"Home\",\"mid\":\"a1b2c3\",\"sysType\":\"MyAir5\",\"myAppRev\":\"15.0\","
            + "\"hasAircons\":true,\"drawLightsTab\":false,\"drawThingsTab\":false,\"hasThings\":false,\"noOfAircons\":1},\"aircons\":{\"ac1\":{\"info\":{\"name\":\"AIRCON\",\"state\":\"off\","
            + "\"mode\":\"cool\",\"fan\":\"low\",\"setTemp\":24,\"noOfZones\":2},\"zones\":{"
            + "\"z01\":{\"name\":\"LIVING\",\"state\":\"open\",\"value\":100,\"number\":1},"
            + "\"z02\":{\"name\":\"BED\",\"state\":\"close\",\"value\":50,\"number\":2}}}}}";

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; absent
        // or any other value means the phone.
        boolean tablet = Boolean.getBoolean("tablet");
        // For the tablet the resource is null, and try-with-resources skips close on null, so one
        // block serves both cases.
        try (AirconSystemStandIn system = tablet ? null : new AirconSystemStandIn(0, SYSTEM)) {
            if (!tablet) system.pointAppHere(); // the tablet: TestMyApp installs the service app
            // With LazyApplication ON the application is created on first request; asking for it
            // here, after pointAppHere, lets MyApp start with the system already in place.
            RuntimeEnvironment.getApplication();
            try (ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
                // Long.getLong falls back to 10 when the property is absent or not a number.
                run(Long.getLong("start.seconds", 10));
                // As a user would: pick the first system the phone found, then let it load.
                View first = controller.get().getWindow().getDecorView().findViewWithTag(1);
                // The click happens only when the status text names the chooser fragment; the
                // second run then gives the chosen system time to load.
                if ("FragmentMultipleSystems".equals(NetworkAwareActivity.Companion.getStatusText().get()) && first != null) {
                    first.performClick();
                    run(Long.getLong("start.seconds", 10));
                }
                show(controller.get());
            }
        }
    }

    /**
     * Each pass sleeps 20 ms of real time and advances the looper 100 ms, so 10 seconds means 100
     * passes: 10 s of app time, about 2 s of wall time plus the time tasks take.
     */
    private static void run(long seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + text);
        // A decor view that was never laid out has size 0, and createBitmap refuses zero sizes, so
        // each side is at least 1.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; if target does not exist there,
        // FileOutputStream throws.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder text) {
        // Returning here also skips the whole subtree, so text inside a GONE or INVISIBLE
        // container is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
