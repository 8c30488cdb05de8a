/*
 * Each test starts the app, signs in, then waits until a Google Home job's output has reached the
 * cloud. That output is either the last setDevices and setStates request bodies or the pins stored
 * in Realtime Database. The helpers build an aircon and zones for the sync tests.
 */
package app.devices;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.data.ZoneData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.libraryairconlightjson.AirconMode;
import com.renrilin.advantage.libraryairconlightjson.FanSpeed;
import com.renrilin.advantage.myair5.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.CloudStandIn;

/** Google Home jobs on the wall tablet from the start: device and state sync, the account-linking PIN and the clean-up of expired ones. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoogleHomeJobsTest {
    @Test
    public void googleHomeSync_sendsTheSystemsDevicesThenTheirStates() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            signedIn();
            MasterData system = new MasterData();
            // The key ac7 is what the setStates body must mention.
            system.aircons.put("ac7", loungeAircon());
            // String.valueOf turns a body not yet sent into "null", so the check stays false until
            // both calls have been made.
            StartedApp.awaitWithData(system, () -> String.valueOf(CloudStandIn.lastBodies.get("setDevices")).contains("Lounge aircon")
                    && String.valueOf(CloudStandIn.lastBodies.get("setStates")).contains("ac7"));
        }
    }

    @Test
    public void googleHomeSync_sendsTheLeadingZoneAndLeavesOutTheOneFollowingIt() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            signedIn();
            MasterData system = new MasterData();
            AirconData aircon = loungeAircon();
            aircon.zones.put("z01", zone("Living", 1, 0));
            aircon.zones.put("z02", zone("Dining", 2, 1)); // follows Living
            system.aircons.put("ac7", aircon);
            StartedApp.awaitWithData(system, () -> String.valueOf(CloudStandIn.lastBodies.get("setDevices")).contains("Living"));
            // This is checked on the same setDevices body that already named Living, so Dining was
            // left out of that send, not merely not sent yet.
            assertFalse(String.valueOf(CloudStandIn.lastBodies.get("setDevices")).contains("Dining"));
        }
    }

    /** A cooling aircon on low fan, as the system reports it. */
    private static AirconData loungeAircon() {
        AirconData aircon = new AirconData();
        aircon.info.name = "Lounge aircon";
        aircon.info.fan = FanSpeed.low;
        aircon.info.mode = AirconMode.cool;
        return aircon;
    }

    /**
     * Builds a zone: number identifies it, and following holds the number of the zone it follows,
     * with Living's 0 marking the leading zone in these tests.
     */
    private static ZoneData zone(String name, int number, int following) {
        ZoneData zone = new ZoneData();
        zone.name = name;
        zone.number = number;
        zone.following = following;
        zone.value = 100;
        return zone;
    }

    @Test
    public void linkingPin_generateStoresACodeForThisSystemAndCleansUpExpiredOnes() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            signedIn();
            // The id is set under MasterStore's class lock and is the tspId the new PIN must
            // carry.
            synchronized (MasterStore.class) {
                MasterStore.getInstance().masterData.system.rid = "rid-linked";
            }
            // The server's callables: PINs live ten minutes; an hour-old one is left from before.
            FirebaseFunctions.setHandler("getExpireTime", data -> 600000L);
            // getTime answers with the local clock, so the old entry's age is measured on the same
            // clock.
            FirebaseFunctions.setHandler("getTime", data -> System.currentTimeMillis());
            DatabaseReference pins = FirebaseDatabase.getInstance("https://pins-database.example/").getReference().child("pins");
            Map<String, Object> old = new HashMap<>();
            old.put("tspId", "rid-old");
            // The entry is one hour old against a ten-minute life, since 3600000 ms is more than
            // 600000 ms, so generating must remove it.
            old.put("timestamp", System.currentTimeMillis() - 3600000L);
            pins.child("2000").setValue(old);

            main.get().showFragment("FragmentGoogleHome", 0);
            TextView code = main.get().findViewById(R.id.tvAccountLinkingGeneratedCode);
            main.get().findViewById(R.id.btnGenerate).performClick();
            // The shown code must be four digits starting with 1, from 1000 to 1999, so it cannot
            // equal the old key 2000.
            await(() -> code.getText().toString().matches("1\\d{3}"));

            AtomicReference<Map<?, ?>> held = new AtomicReference<>();
            // Each poll starts a fresh single-value read, and the condition sees whichever result
            // arrived last.
            await(() -> {
                pins.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        held.set((Map<?, ?>) snapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
                // Passes only when the new code is the one key left, which means the expired entry
                // is gone.
                return held.get() != null && held.get().keySet().equals(Collections.singleton(code.getText().toString()));
            });
            Map<?, ?> pin = (Map<?, ?>) held.get().get(code.getText().toString());
            assertEquals("rid-linked", pin.get("tspId"));
            // The timestamp is stored as a Long, as the old entry's was.
            assertTrue(pin.get("timestamp") instanceof Long);
        }
    }
}
