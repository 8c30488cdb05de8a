/*
 * Checks UPnP discovery as the Hue sensors setup screen uses it. A bridge object with a fixed
 * serial opens, points the app at itself, and is closed when the test ends. The test starts
 * discovery from a bare activity and waits for onFinish. It then expects exactly one device, keyed
 * by serial, with its model, serial and a loopback host address.
 */
package com.renrilin.advantage.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.HueBridgeStandIn;

/** Hue bridge add (HueSensorsSetupFragment): the UPnP search finds the one bridge and reads its serial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HueBridgeDiscoveryTest {
    @Test
    public void hueBridgeAdd_searchFindsTheBridgeWithItsSerialAndAddress() throws Exception {
        // try-with-resources closes the bridge even when an assertion fails.
        try (HueBridgeStandIn bridge = new HueBridgeStandIn("001788fffe123456")) {
            bridge.pointAppHere();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AtomicReference<HashMap<String, UpnpDevice>> found = new AtomicReference<>();
            UpnpDiscovery.Companion.discoveryDevices(activity, new UpnpDiscovery.DiscoveryListener() {
                @Override public void onStart() {}
                @Override public void onFinish(HashMap<String, UpnpDevice> devices) { found.set(devices); }
            });
            // Waits up to 100 rounds of 100 ms, about ten seconds, idling the main looper each
            // round so an onFinish posted to it can run.
            for (int i = 0; i < 100 && found.get() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(found.get());
            assertEquals(1, found.get().size());
            // The found map is keyed by the device's serial number.
            UpnpDevice device = found.get().get("001788fffe123456");
            assertEquals("BSB002", device.getModelNumber());
            assertEquals("001788fffe123456", device.getSerialNumber());
            assertEquals(true, device.getHostAddress().startsWith("127.0.0.1:"));
        }
    }
}
