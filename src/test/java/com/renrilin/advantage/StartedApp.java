/*
 * Shared start and wait helpers for job tests. start sets the system properties MyApp reads at
 * creation, creates the application, clears the tablet flag and builds ActivityMain. await is the
 * polling loop; awaitWithData and signedIn wrap it and do extra work on each poll. All waiting
 * happens on the test thread while it drains the main looper.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertTrue;

import app.firebase.AuthState;
import app.firebase.RemoteIdService;

import com.google.firebase.auth.FirebaseAuth;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.systemlistener.SystemListener;

import java.util.function.BooleanSupplier;

import org.koin.java.KoinJavaComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start for job tests (their class is @LazyApplication ON): MyApp as a phone, or as the wall
 * tablet (TestMyApp reads -Dtablet), then ActivityMain. await polls for a result that background
 * threads bring, running the main looper's tasks meanwhile; signedIn waits for the remote id.
 */
public final class StartedApp {
    public static ActivityController<ActivityMain> start(boolean tablet) {
        System.setProperty("aircon.lan.address", "127.0.0.1");
        FirebaseAuth.reset(); // a fresh install: its own account, so no data of an earlier test's
        // The tablet property matters only while the application is created, so it is set just
        // around getApplication and cleared at once; an app created later would otherwise see it.
        System.setProperty("tablet", String.valueOf(tablet));
        RuntimeEnvironment.getApplication();
        System.clearProperty("tablet");
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // A fixed 20 s wall-clock limit; the assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Without arguments this runs only the tasks already due; the clock itself moves on in
            // real time through the sleep.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for done while the system's data reaches SystemListener about every second, as a system sends it
     * (a part subscribing after sign-in, or the tablet's own data, may come between).
     */
    public static void awaitWithData(MasterData system, BooleanSupplier done) throws InterruptedException {
        // A one-element array, because the lambda can capture only effectively final locals.
        int[] polls = {0};
        await(() -> {
            // The count is checked before the increment, so the data goes out on the first poll
            // and every 50th after it; at 20 ms a poll that is about once a second.
            if (polls[0]++ % 50 == 0) get(SystemListener.class).onMasterDataReceived(system);
            return done.getAsBoolean();
        });
    }

    /** The program's singleton of this type, from Koin. */
    public static <T> T get(Class<T> type) {
        return KoinJavaComponent.get(type);
    }

    /**
     * The remote id once signed in (on the tablet, its own Firebase uid) and kept for half a second: the
     * start may run two logins at once, and the second can end in another account.
     */
    public static String signedIn() throws InterruptedException {
        RemoteIdService remoteId = get(RemoteIdService.class);
        Object[] last = {null};
        int[] same = {0};
        await(() -> {
            Object state = remoteId.getStateSubject().getValue();
            // The count rises only while consecutive polls see an equal LoggedIn state; any change
            // or other state resets it to 0.
            same[0] = state instanceof AuthState.LoggedIn && state.equals(last[0]) ? same[0] + 1 : 0;
            last[0] = state;
            // 25 equal polls at 20 ms each make about the half second the doc names.
            return same[0] >= 25;
        });
        // Reads the state again after the wait; the last poll saw LoggedIn, so the cast holds
        // unless it changed in between.
        return ((AuthState.LoggedIn) remoteId.getStateSubject().getValue()).getTspId();
    }
}
