/*
 * Runs the full tablet app through StartedApp and drives its lock features with Firestore
 * documents and the CloudStandIn backend. homeWithOneLock() signs in, writes one deadlocked lock
 * for the home, checks the list stays empty while the tablet is not a member, then writes the
 * membership and waits for the lock to appear. The tests then unlock from LockListFragment and
 * check the backend's setLock body, or change the lock and door states and wait for the
 * notifications they raise. LocksRepository, MembershipBase and SystemListener are reached through
 * StartedApp.get and share the state these steps build up.
 */
package com.renrilin.advantage.locks;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.get;
import static com.renrilin.advantage.StartedApp.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.locks.model.LockModel;
import com.renrilin.advantage.locks.model.LockState;
import com.renrilin.advantage.membership.MembershipBase;
import com.renrilin.advantage.membership.model.MembershipStatus;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.systemlistener.SystemListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.CloudStandIn;

/**
 * Lock jobs on the wall tablet from the start: the list (for members only), unlock/privacy/deadlock through
 * the backend, and the alerts on a state change and on a door left open.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocksJobsTest {
    /**
     * Builds a map from alternating key, value arguments.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The home's one lock, deadlocked; the list shows it once the tablet is a member. */
    private static String homeWithOneLock() throws InterruptedException {
        // signedIn() gives the tablet's id, which names both the Firestore documents and the
        // allowedAccessList entry.
        String tspId = signedIn();
        FirebaseFirestore fs = FirebaseFirestore.getInstance();
        // The list document names the lock, while its own document holds its state.
        fs.document("myViewData/" + tspId + "/lockData/tspLockData")
                .set(map("locks", Collections.singletonList(map("id", "lock-1", "name", "Front door"))));
        // The lock starts deadlocked, with a door sensor that reports the door closed.
        fs.document("myViewData/" + tspId + "/lockData/lock-1").set(map("bleMac", "lock-1", "displayName", "Front door",
                "reportedState", "LOCKED_DEADLOCK", "propertyId", "p-1", "doorSensorDetected", true, "doorClosed", true,
                "updatedTimestamp", System.currentTimeMillis()));
        // The list is checked while the tablet is still not a member, to show locks are kept from
        // non-members.
        await(() -> get(MembershipBase.class).getMembershipStatusSubject().getValue() == MembershipStatus.NotAMember);
        await(() -> get(LocksRepository.class).getLocksModelSubject().getValue().isEmpty());

        // Writing ActiveMember is what lets the lock through to the list.
        fs.document("allowedAccessList/" + tspId).set(map("status", "ActiveMember"));
        await(() -> state() == LockState.LOCKED_DEADLOCK);
        return tspId;
    }

    /**
     * The first lock's actual state, or null while the list is empty.
     */
    private static LockState state() {
        List<LockModel> locks = get(LocksRepository.class).getLocksModelSubject().getValue();
        return locks.isEmpty() ? null : locks.get(0).getActualState();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static boolean notified(String text) {
        // String.valueOf turns a missing text into "null", so a notification with no text never
        // matches.
        return notifications().stream().anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(text));
    }

    @Test
    public void locksList_unlockFromTheListReachesTheLock() throws Exception {
        // start(true) starts the app as the tablet, and try-with-resources closes the activity.
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            homeWithOneLock();
            LockListFragment screen = new LockListFragment();
            // commitNow attaches the fragment at once, so its view can be read on the next line.
            main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
            RecyclerView list = screen.requireView().findViewById(R.id.fragment_lock_rv);
            await(() -> list.getAdapter().getItemCount() == 1);
            // Sized at 800 by 1200 so the one row exists as child 0 when it is clicked.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 1200);

            list.getChildAt(0).findViewById(R.id.buttonUnlock).performClick();
            // The state only becomes UNLOCKED once the change has gone through, so the test waits
            // for it.
            await(() -> state() == LockState.UNLOCKED);
            // The backend's last setLock body must carry the UNLOCKED state.
            assertTrue(CloudStandIn.lastBodies.get("setLock").contains("\"lockState\":\"UNLOCKED\""));
        }
    }

    @Test
    public void lockAlerts_stateChangeAndDoorLeftOpenAreNotified() throws Exception {
        // Collects every sendNotification payload; a CopyOnWriteArrayList lets the handler add
        // while the test reads.
        List<Map<?, ?>> sent = new CopyOnWriteArrayList<>();
        FirebaseFunctions.setHandler("sendNotification", payload -> sent.add((Map<?, ?>) payload));
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            String tspId = homeWithOneLock();
            MasterData system = new MasterData();
            // The door reminder wait time is set to 2 on the system data that SystemListener
            // receives next.
            system.system.lockDoorReminderWaitTime = 2;
            get(SystemListener.class).onMasterDataReceived(system);

            get(LocksRepository.class).setLockState("lock-1", LockState.LOCKED_PRIVACY);
            // Setting LOCKED_PRIVACY through the repository must raise a notification that names
            // the lock.
            await(() -> notified("\"Front door\" was Privacy Locked"));

            // The stored lock document is read back whole, so that only doorClosed changes when it
            // is written again.
            Map<String, Object> open = FirebaseFirestore.getInstance().document("myViewData/" + tspId + "/lockData/lock-1").get().getResult().getData();
            open.put("doorClosed", false);
            FirebaseFirestore.getInstance().document("myViewData/" + tspId + "/lockData/lock-1").set(open);
            // An open door shows as the DOOR_OPEN state whatever the lock state is.
            await(() -> state() == LockState.DOOR_OPEN);
            // SystemListener is ticked on each check until the door-open reminder is posted.
            await(() -> {
                get(SystemListener.class).tick();
                return notified("Front door was still open at");
            });
            // The last payload sent to sendNotification carries the tablet's id.
            assertEquals(tspId, sent.get(sent.size() - 1).get("tspId"));
        } finally {
            // The handler is cleared even when the test fails, so later tests see no leftover
            // handler.
            FirebaseFunctions.setHandler("sendNotification", null);
        }
    }
}
