package com.renrilin.advantage;

import static com.renrilin.advantage.TabletApp.toCb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.google.gson.Gson;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.membership.MembershipBase;
import com.renrilin.advantage.membership.model.MembershipStatus;
import com.renrilin.advantage.myair5.R;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.HueBridgeStandIn;

/**
 * Hue bridge add and remove on the wall tablet (Apps tab, Hue page). Adding is for members: a new user is
 * sent to MyMembership; once a member, the found bridge pairs after its link button and goes to the system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabletApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the tablet's singletons stay out of phone tests
public class HueBridgeSetupJobTest {
    /**
     * Set by each test once the activity is built; openHuePage clicks through it.
     */
    private ActivityMain main;

    /**
     * Polls up to 200 times at 50 ms, about 10 s. The real sleep lets background search and
     * pairing threads progress, and idling the main looper runs the UI work they post. The final
     * assert fails the test if the condition never held.
     */
    private void waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.get());
    }

    /**
     * The page is opened again after each state change so it reads the current membership status
     * and store contents. The short idle lets the page draw before the caller looks at its views.
     */
    private void openHuePage() throws InterruptedException {
        main.findViewById(R.id.myview_settings).performClick();
        main.findViewById(R.id.myview_hue_settings).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void hueBridge_membersAddTheFoundBridge_thenRemoveIt() throws Exception {
        try (HueBridgeStandIn bridge = new HueBridgeStandIn("001788fffe123456")) {
            bridge.pointAppHere();
            // Makes sure the application exists before the activity is built.
            RuntimeEnvironment.getApplication();
            main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            main.findViewById(R.id.tab_apps).performClick();
            openHuePage();
            TextView info = main.findViewById(R.id.infoText);
            Button next = main.findViewById(R.id.btnNext);
            // Before any membership change, the page shows the sign-up prompt, and no add command
            // may have been recorded in the list toCb returns.
            waitFor(() -> info.getText().toString().startsWith("Sign up to MyMembership"));
            assertFalse(toCb().stream().anyMatch(m -> m.startsWith("setAddHueBridge")));

            // Pushes ActiveMember into the membership subject resolved from Koin, the same one the
            // page observes.
            KoinJavaComponent.<MembershipBase>get(MembershipBase.class).getMembershipStatusSubject().onNext(MembershipStatus.ActiveMember);
            openHuePage();
            waitFor(() -> next.getVisibility() == View.VISIBLE && next.getText().toString().equals("Pair"));
            // The link button is pressed before Pair so the pairing request the click starts is
            // answered with a user name.
            bridge.pressLinkButton();
            next.performClick();
            waitFor(() -> toCb().stream().anyMatch(m -> m.startsWith("setAddHueBridge?json=") && m.contains("standin-user-001788fffe123456")));

            // The system now reports the bridge: the page offers to remove it.
            MasterData withBridge = new Gson().fromJson("{\"myAddOns\":{\"hueBridges\":{\"001788fffe123456\":{\"id\":\"001788fffe123456\","
                    + "\"ipAddress\":\"127.0.0.1\"}},\"hueBridgesOrder\":[\"001788fffe123456\"]}}", MasterData.class);
            // The store is replaced while holding the MasterStore class lock, as the other callers
            // in these tests do.
            synchronized (MasterStore.class) {
                MasterStore.getInstance().updateLocalStoreAndBroadcast(main, withBridge, false);
            }
            openHuePage();
            waitFor(() -> next.getText().toString().equals("remove"));
            next.performClick();
            // The remove asks for confirmation first; the delete button in the newest dialog
            // confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
            assertTrue(toCb().contains("setRemoveHueBridge?"));
            // After removal, the button goes back to offering a new search.
            assertEquals("search", next.getText().toString());
        } finally {
            System.clearProperty("hue.ssdp.host");
            System.clearProperty("hue.ssdp.port");
        }
    }

    @Test
    public void hueBridge_leavingDuringTheSearch_searchEndsQuietly_theNextSearchFindsNoBridge() throws Exception {
        // Port 0 binds a free port on loopback; the app's SSDP search is pointed at this socket
        // through the two properties set next.
        try (java.net.DatagramSocket ssdp = new java.net.DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("hue.ssdp.host", "127.0.0.1");
            System.setProperty("hue.ssdp.port", String.valueOf(ssdp.getLocalPort()));
            RuntimeEnvironment.getApplication();
            main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            main.findViewById(R.id.tab_apps).performClick();
            openHuePage();
            // A 20 s limit on receive makes the test fail instead of hanging if no search arrives.
            ssdp.setSoTimeout(20000);
            java.net.DatagramPacket search = new java.net.DatagramPacket(new byte[1024], 1024);
            // Blocks until the page's search packet arrives; its source address is where the fake
            // answers are sent.
            ssdp.receive(search);
            // Another UPnP device (no bridge) answers now and then, keeping the search open until the user has left.
            java.util.concurrent.atomic.AtomicBoolean left = new java.util.concurrent.atomic.AtomicBoolean();
            // The sender stops when left is set, or returns on any error, such as the socket
            // closing when the try block ends.
            new Thread(() -> {
                byte[] other = "HTTP/1.1 200 OK\r\nSERVER: Linux UPnP/1.0 Other/1.0\r\n\r\n".getBytes();
                while (!left.get()) {
                    try {
                        ssdp.send(new java.net.DatagramPacket(other, other.length, search.getSocketAddress()));
                        Thread.sleep(500);
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            // Switching to another tab takes the user off the Hue page while the search is still
            // open.
            main.findViewById(R.id.tab_myair).performClick();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            left.set(true);
            // The 6 s wait covers the last answer, which can come up to 500 ms after left is set,
            // plus the 3 s quiet period. The looper is idled throughout so the search's end is
            // handled while the page is away.
            long end = System.currentTimeMillis() + 6000; // the search ends 3 s after the last answer
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }

            // Back on the page, a new search that nothing answers as a bridge ends in "not found", offering a retry.
            main.findViewById(R.id.tab_apps).performClick();
            openHuePage();
            TextView info = main.findViewById(R.id.infoText);
            waitFor(() -> info.getText().toString().startsWith("We couldn't find your Hue Bridge"));
            assertEquals("retry", ((Button) main.findViewById(R.id.btnNext)).getText().toString());
        } finally {
            System.clearProperty("hue.ssdp.host");
            System.clearProperty("hue.ssdp.port");
        }
    }
}
