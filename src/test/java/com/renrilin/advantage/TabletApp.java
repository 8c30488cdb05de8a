/*
 * Application for tests that name it in @Config. onCreate sets the tablet property only for the
 * length of TestMyApp.onCreate. toCb reads the control board messages back from the broadcasts
 * Robolectric recorded.
 */
package com.renrilin.advantage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The app as the wall tablet starts it, for tests that name it in @Config: TestMyApp with -Dtablet, so the
 * companion service app is installed before MyApp looks for it.
 */
public class TabletApp extends TestMyApp {
    @Override
    public void onCreate() {
        System.setProperty("tablet", "true");
        try {
            super.onCreate();
        } finally {
            System.clearProperty("tablet");
        }
    }

    /** The messages the app sent the control board (its MESSAGE_TO_CB broadcasts), in order. */
    public static List<String> toCb() {
        List<String> out = new ArrayList<>();
        // Every broadcast the app sent is scanned in send order; those without the extra are
        // skipped.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            String m = i.getStringExtra(IntentActions.instance.getMessageToCbAction());
            if (m != null) out.add(m);
        }
        return out;
    }
}
