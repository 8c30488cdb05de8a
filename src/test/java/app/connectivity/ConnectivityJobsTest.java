/*
 * Starts the app through StartedApp and polls observed state with await: the connection states
 * from InternetConnectivityMonitor, and the text on the remote-access screen.
 */
package app.connectivity;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.get;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renrilin.advantage.ActivityMain;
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
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            // Every emitted state is kept in order, so the last element is the current one.
            List<ConnectionState> states = new CopyOnWriteArrayList<>();
            get(InternetConnectivityMonitor.class).getConnectionStates().subscribe(states::add);
            await(() -> states.contains(ConnectionState.Connected));

            int closedPort;
            // Port 0 gets a free port, and closing the socket leaves a port that refuses
            // connections.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = socket.getLocalPort();
            }
            System.setProperty("connectivity.probe", "127.0.0.1:" + closedPort);
            main.pause();
            await(() -> states.get(states.size() - 1) == ConnectionState.NotConnected);
            // Counts the states so far, so the next await waits for a state emitted after resume.
            int asleep = states.size();
            main.resume();
            await(() -> states.size() > asleep);
            // With the probe still refused, the state after resuming is NotConnected.
            assertEquals(ConnectionState.NotConnected, states.get(states.size() - 1));
        }
    }

    @Test
    public void remoteAccessState_screenShowsTheLinkUpOnceTheTabletIsSignedIn() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            main.get().showFragment("FragmentRemoteAccess", 0);
            TextView status = main.get().findViewById(R.id.text_status_code);
            String tspId = StartedApp.signedIn();
            // Polls until signing in has reached the screen's status text.
            await(() -> status.getText().toString().equals("Status Code : AA26"));
            // The TSP ID line must show the id that signedIn returned.
            assertEquals("TSP ID : " + tspId, ((TextView) main.get().findViewById(R.id.text_remote_tsp_id)).getText().toString());
        }
    }
}
