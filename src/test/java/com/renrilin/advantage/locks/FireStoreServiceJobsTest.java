/*
 * Checks FireStoreService's lock list for one service id: a written tspLockData document is
 * fetched, and its locks and message reach the two subjects the test subscribes to. Locks with no
 * name are dropped, and removing the listener sends an empty list. Subscribing before
 * fetchAllLocks means every emission is caught, and the last one is the current state.
 */
package com.renrilin.advantage.locks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.renrilin.advantage.locks.model.LockDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The wall tablet's lock list as read from Firestore (the membership status: MembershipJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FireStoreServiceJobsTest {
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private final FireStoreService service = new FireStoreService(firestore);

    /**
     * Builds a map from alternating key, value arguments, so it expects an even count with String
     * keys.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void idle() {
        // Runs the main looper's queued tasks, such as delivery of the Firestore snapshot.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locksList_fromTspLockDataDropsEntriesWithoutName() {
        List<List<LockDetail>> locks = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        service.getAllLocksSubject().subscribe(locks::add);
        service.getMessageSubject().subscribe(messages::add);
        // The path is myViewData/<service id>/lockData/tspLockData; lock l2 has an id but no name.
        firestore.document("myViewData/tsp-locks/lockData/tspLockData").set(map(
                "locks", Arrays.asList(map("id", "l1", "name", "Front door"), map("id", "l2")),
                "message", "Service due"));
        service.fetchAllLocks("tsp-locks");
        idle();
        // Only l1 is left, so the lock with no name was filtered out.
        assertEquals(Collections.singletonList(new LockDetail("l1", "Front door")), locks.get(locks.size() - 1));
        assertEquals("Service due", messages.get(messages.size() - 1));

        // Removing the listener also sends an empty list on the locks subject.
        service.removeAllLocksListener();
        assertEquals(Collections.emptyList(), locks.get(locks.size() - 1));
    }
}
