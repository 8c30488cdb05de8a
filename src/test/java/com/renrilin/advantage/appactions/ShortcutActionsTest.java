/*
 * Serves a local HTTP endpoint at /oneShot, points the app at it through the oneshot.url system
 * property, and starts the app. A system is then stored and its data handed to SystemListener, and
 * the test waits until the phone's id is stored. It then launches ActivityActions with the intent
 * of the AIRCON_ON dynamic shortcut. It checks both the screen's message and the body that reached
 * the endpoint. The finally block stops the server and clears the property whether or not the
 * assertions pass.
 */
package com.renrilin.advantage.appactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.myair5.R;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.renrilin.advantage.StoredSystems;
import com.renrilin.advantage.data.SystemData;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.systemlistener.SystemListener;
import com.google.gson.Gson;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.experimental.LazyApplication;
import com.renrilin.advantage.StartedApp;

/** The launcher shortcuts the app publishes at start; on the phone "Turn Aircon On" sends the command for its system through the one-shot endpoint. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShortcutActionsTest {
    @Test
    public void airconOnShortcut_sendsPowerOnForThePhonesSystem() throws Exception {
        // An AtomicReference because the handler runs on the server's thread while the test thread
        // polls it.
        AtomicReference<String> sent = new AtomicReference<>();
        // Port 0 lets the operating system pick a free port; the real port is read back from
        // getAddress() below.
        HttpServer oneShot = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oneShot.createContext("/oneShot", ex -> {
            sent.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length 2 given here matches the two bytes of "OK" written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("OK".getBytes());
            ex.close();
        });
        oneShot.start();
        try {
            // Set before StartedApp.start, from the port the server actually got, and cleared
            // again in finally.
            System.setProperty("oneshot.url", "http://127.0.0.1:" + oneShot.getAddress().getPort() + "/");
            StartedApp.start(false);
            Application app = RuntimeEnvironment.getApplication();
            // The phone found the system on the LAN, talks to it and signs in for it.
            String system = "{\"mid\":\"A1B2C3\",\"name\":\"Home\",\"myAppRev\":\"15.883\",\"rid\":\"rid-home\"}";
            // The system's rid, rid-home, is the value later expected as tspId in the body.
            StoredSystems.Companion.getInstance(app).addSystem(app, "127.0.0.1", new Gson().fromJson(system, SystemData.class));
            StartedApp.get(SystemListener.class).onMasterDataReceived(new Gson().fromJson("{\"system\":" + system + "}", MasterData.class));
            SharedPreferencesStore prefs = KoinJavaComponent.get(SharedPreferencesStore.class);
            // Waits until the id exists, because the body is expected to carry that id as rid.
            StartedApp.await(() -> prefs.getLastKnownFirebaseId() != null);
            String id = prefs.getLastKnownFirebaseId();

            Intent shortcut = null;
            // Picks the shortcut by id; if AIRCON_ON is not among the dynamic shortcuts, shortcut
            // stays null.
            for (ShortcutInfoCompat s : ShortcutManagerCompat.getDynamicShortcuts(app)) {
                if (s.getId().equals("AIRCON_ON")) shortcut = s.getIntent();
            }
            ActivityActions actions = Robolectric.buildActivity(ActivityActions.class, shortcut).setup().get();
            // At most 100 rounds of a 50 ms sleep plus a 50 ms looper idle, ending early once the
            // handler has stored a body. Idling lets main-thread work queued by the activity run
            // while the request goes out.
            for (int i = 0; i < 100 && sent.get() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertEquals("Turn Aircon On", ((TextView) actions.findViewById(R.id.message)).getText().toString());
            // The failure message is the body itself. The phone's stored id goes in as rid, and
            // the system's rid as tspId.
            assertTrue(sent.get(), sent.get().contains("\"rid\":\"" + id + "\"") && sent.get().contains("\"tspId\":\"rid-home\""));
            // The command sits inside the body as a JSON string, so its quotes come escaped, as in
            // \"state\":\"on\".
            assertTrue(sent.get(), sent.get().contains("setAircon?json=") && sent.get().contains("\\\"state\\\":\\\"on\\\""));
        } finally {
            oneShot.stop(0);
            System.clearProperty("oneshot.url");
        }
    }
}
