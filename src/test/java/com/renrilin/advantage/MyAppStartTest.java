/*
 * Boots the app from the manifest's own declarations, with no application override, and opens
 * ActivityMain. It then checks that MyApp started Koin and that the activity registered itself and
 * added the header and loading fragments under their tags.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start as the manifest declares it: Robolectric boots MyApp (Koin, the eager singletons),
 * then ActivityMain opens with its tab bar and the loading screen below it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppStartTest {
    /** The LAN search the main screen starts probes loopback addresses only. */
    @BeforeClass
    public static void lanOnLoopback() {
        // Set in @BeforeClass so the property is in place before Robolectric builds the activity
        // and its search begins.
        System.setProperty("aircon.lan.address", "127.0.0.1");
    }

    @Test
    public void manifestStart_bootsMyAppAndOpensMainScreenWithTabBar() {
        // With no @Config application, Robolectric uses the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        // Resolving HardwareDetector from Koin shows MyApp has already started Koin during boot.
        assertNotNull(org.koin.java.KoinJavaComponent.get(HardwareDetector.class));
        // Closing the controller tears the activity down when the test ends.
        try (ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
            ActivityMain main = controller.get();
            // The static getInstance must return the activity that was just created.
            assertSame(main, ActivityMain.getInstance());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("FragmentHeader") instanceof FragmentHeader);
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("FragmentLoading") instanceof LoadingFragment);
        }
    }
}
