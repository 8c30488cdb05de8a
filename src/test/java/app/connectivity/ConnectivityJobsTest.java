/*
 * Tests here start the app through StartedApp, watch what it reports and poll with
 * StartedApp.await until a condition holds. The first test subscribes to the connection-state
 * stream of InternetConnectivityMonitor. It waits for Connected, points the probe property at a
 * loopback port with no listener, then pauses and resumes the activity and checks the state across
 * that. The second test drops the active network on the shadow ConnectivityManager and broadcasts
 * the change until NetworkAwareActivity reports Wi-Fi unavailable. The third test opens the
 * remote-access screen, signs in, and reads the status and id text views.
 */
package app.connectivity;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.NetworkAwareActivity;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.myair5.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** Jobs from the start: connectivity state (InternetConnectivityMonitor, phone), remote-access state (tablet). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConnectivityJobsTest {
    @Test
    public void connectivityState_connectedWhileTheProbeAnswersNotConnectedWhenItDoesNot() throws Exception {
        // The controller is closed when the try block ends, so each test tears down its own
        // activity.
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            // A copy-on-write list lets the await predicates read the list while the subscriber
            // appends to it, possibly from another thread.
            List<ConnectionState> states = new CopyOnWriteArrayList<>();
            get(InternetConnectivityMonitor.class).getConnectionStates().subscribe(states::add);
            // The probe must answer first, so that the later NotConnected is a real change and not
            // the starting value.
            await(() -> states.contains(ConnectionState.Connected));

            int closedPort;
            // Port 0 makes the system choose a free port, and the socket is closed when this block
            // ends. The loopback port then has nothing listening, so a connection to it is
            // refused.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = socket.getLocalPort();
            }
            // The property is set before the pause, so the check after resuming is made against
            // the refused port.
            System.setProperty("connectivity.probe", "127.0.0.1:" + closedPort);
            main.pause();
            // The test checks the newest element and not contains, because Connected is already in
            // the list from the start.
            await(() -> states.get(states.size() - 1) == ConnectionState.NotConnected);
            // The count is taken here so the next await waits for at least one state emitted after
            // resume.
            int asleep = states.size();
            main.resume();
            await(() -> states.size() > asleep);
            // With the probe still refused, resuming must not bring back Connected: the newest
            // state stays NotConnected.
            assertEquals(ConnectionState.NotConnected, states.get(states.size() - 1));
        }
    }

    @Test
    public void wifiState_noActiveNetworkLeavesNoLanAddress() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            assertFalse(NetworkAwareActivity.Companion.isWifiUnavailable()); // the setting stands for the Wi-Fi address stored
            System.clearProperty("aircon.lan.address"); // from here the device's own network state
            // A null active network on the shadow is how the device is shown as having no network
            // at all.
            shadowOf((ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // Wi-Fi drops
            // Nothing reacts to the shadow change until this broadcast reaches the app's
            // receivers.
            main.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(NetworkAwareActivity.Companion::isWifiUnavailable);
        }
    }

    @Test
    public void remoteAccessState_screenShowsTheLinkUpOnceTheTabletIsSignedIn() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            // The fragment is shown before sign-in, so the status text has to update on a screen
            // that is already visible.
            main.get().showFragment("FragmentRemoteAccess", 0);
            TextView status = main.get().findViewById(R.id.text_status_code);
            String tspId = StartedApp.signedIn();
            // The comparison is exact, including the label and its spacing.
            await(() -> status.getText().toString().equals("Status Code : AA26"));
            // The id line must carry the same id that StartedApp.signedIn returned.
            assertEquals("TSP ID : " + tspId, ((TextView) main.get().findViewById(R.id.text_remote_tsp_id)).getText().toString());
        }
    }
}
