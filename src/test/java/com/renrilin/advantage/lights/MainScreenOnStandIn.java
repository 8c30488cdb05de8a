/*
 * Starts ActivityMain in Robolectric against an AirconSystemStandIn that serves the given system
 * JSON, then picks that system the way the chooser does, over the local HTTP route. Tests call
 * show() to open a screen, row() to reach a laid-out list row, systemChanges() to change the
 * system from outside, and assertSent() or held() to see what reached it. Because MasterStore
 * outlives a test, the constructor first clears what an earlier test left there. The static
 * helpers (store, idle, layOut, row) are also used on their own by the other screen tests. close()
 * ends the activity and then the system.
 */
package com.renrilin.advantage.lights;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.jsondata.MasterStore;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.AirconSystemStandIn;

/** The main screen as a user meets it: ActivityMain on the aircon-system stand-in holding a system JSON ('quotes' allowed). */
public class MainScreenOnStandIn implements AutoCloseable {
    /**
     * The system the app talks to; its recorded requests and current JSON back assertSent() and
     * held().
     */
    public final AirconSystemStandIn system;
    public final ActivityController<ActivityMain> controller;
    public final ActivityMain main;

    /**
     * Order matters: the store is cleared, then the system is started and the app pointed at it,
     * and only then is the activity built and the device chosen.
     */
    public MainScreenOnStandIn(String systemJson) throws IOException {
        leaveTheLastSystem();
        // Single quotes in the test JSON become double quotes, so tests can write JSON inside Java
        // strings without escaping.
        system = new AirconSystemStandIn(0, systemJson.replace('\'', '"'));
        system.pointAppHere();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        // The device is built from the system's own JSON, so the app starts with the same data the
        // system holds.
        MasterData chosen = new Gson().fromJson(system.systemJson(), MasterData.class);
        // The loopback address makes the app reach the system on this machine.
        chosen.wifiIpAddress = "127.0.0.1";
        MasterStore.commsState.set(MasterStore.COMMS_STATE_HTTP_CHOSEN); // the chooser's local route, as ChooseSystemFragment takes it
        // Hands the chosen system to the activity, which then starts talking to it.
        main.useDevice(chosen);
    }

    /** As when the app leaves a system: the store, which outlives a test, forgets the last one. */
    public static void leaveTheLastSystem() {
        SharedPreferencesStore.Companion.reset(); // its counts live in memory beside the settings
        store(m -> {
            // Update blocks are lifted on the light, thing and scene stores before the clear, so a
            // block left by an earlier test cannot hold back this system's updates.
            m.dataStorage.lightStore.setBlockLightUpdates(false);
            m.dataStorage.thingStore.setBlockItemUpdates(null, false);
            m.dataStorage.sceneStore.setBlockSceneUpdates(false);
            m.clearInstance();
            m.dataStorage.clearAllDataStores();
            return null;
        });
    }

    /** The store, read under the lock it asks for. */
    public static <T> T store(Function<MasterStore, T> read) {
        // Every read of the store is done under the MasterStore class lock.
        synchronized (MasterStore.class) {
            return read.apply(MasterStore.getInstance());
        }
    }

    public static void idle() {
        // Runs every task already queued on the main looper, such as fragment transactions and
        // posted UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen of [tag] (with [message] handed on, when given) and returns its view [id], laid out on a tablet-sized screen. */
    public <T extends View> T show(String tag, String message, int id) {
        // Shows the fragment by its tag, with 0 passed as the second argument and the message,
        // which may be null.
        main.showFragmentWithMessage(tag, 0, message);
        idle();
        // findViewById runs after idle(), once the fragment's views are attached to the activity.
        return layOut(main.findViewById(id));
    }

    public static <T extends View> T layOut(T view) {
        // A fixed 1080 by 4000 pixel size, tall enough that a list lays out all the rows these
        // tests use.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** The row at [position] once the list has settled (its animations take up to a second). */
    public static View row(RecyclerView list, int position) {
        // Moves the main looper clock ahead one second so pending animations and posted updates
        // finish before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The position must be among the rows laid out in 1080 by 4000 pixels, or no view holder
        // is found for it.
        return layOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The system changes on its own (another phone, a wall switch): [change] merged into its JSON, which the next poll brings. */
    public void systemChanges(String change) throws IOException {
        // The system's port comes from the myair.api.port property, and the change goes in the
        // query of a setByOthers call.
        URL url = new URL("http://127.0.0.1:" + System.getProperty("myair.api.port") + "/setByOthers?json="
                + URLEncoder.encode(change.replace('\'', '"'), "UTF-8").replace("+", "%20"));
        // Opening the stream sends the GET; the reply body is not read.
        url.openStream().close();
    }

    /** The system as the stand-in holds it now, read as the app reads its getSystemData. */
    public MasterData held() {
        // Parsed the same way as the device JSON in the constructor, so its fields can be compared
        // with what the app holds.
        return new Gson().fromJson(system.systemJson(), MasterData.class);
    }

    /** Waits (up to 10 s) for the system to get [request] with every one of [parts] in it. */
    public void assertSent(String request, String... parts) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 seconds; each round checks every request recorded so
        // far.
        for (int i = 0; i < 200; i++) {
            for (String r : system.requests()) {
                // The request must begin with its name and '?', so setLight does not match
                // setLightGroup.
                boolean all = r.startsWith(request + "?");
                // Every part must appear somewhere in the request; with no parts, the name alone
                // is enough.
                for (String part : parts) all &= r.contains(part);
                if (all) return;
            }
            Thread.sleep(50);
        }
        // getSystemData polls are left out of the message so only the app's commands are listed.
        throw new AssertionError(request + " not sent: " + system.requests().stream().filter(r -> !r.startsWith("getSystemData")).collect(Collectors.toList()));
    }

    @Override
    public void close() throws IOException {
        // The activity closes before the system, so the app stops polling before the system goes
        // away.
        controller.close();
        system.close();
    }
}
