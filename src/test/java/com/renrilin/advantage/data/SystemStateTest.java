package com.renrilin.advantage.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Parts of the system state that are in the build while MasterData and ZoneData wait for AppUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyApp is not in the build yet
public class SystemStateTest {

    @Test
    public void hueBridgeChangeIsRecordedUnderItsFirebasePath() {
        HueBridge stored = new HueBridge();
        HueBridge received = new HueBridge();
        received.id = "001788b19af1";
        received.ipAddress = "192.168.1.100";
        ChangeSet changes = new ChangeSet();
        assertTrue(stored.update(received, changes));
        assertEquals(Collections.singletonMap("/myAddOns/hueBridges/001788b19af1/ipAddress", "192.168.1.100"),
                changes.updateChildrenStore);
        assertFalse(stored.update(received, new ChangeSet()));
    }

    @Test
    public void zoneChangeBroadcastsItsAirconAndZone() {
        ChangeSet changes = new ChangeSet();
        changes.setPath("/aircons/ac1/zones/z02/");
        changes.add("rssi", 40, true);
        assertTrue(changes.updateChildrenStore.isEmpty());
        ChangeSet.BroadcastInfo info = changes.getBroadcastInfos().get(0);
        assertEquals("com.renrilin.advantage.zoneDataUpdate", info.getBroadcastString());
        assertEquals("ac1", info.getAirconKey());
        assertEquals("z02", info.getZoneId());
    }

    @Test
    public void sensorTemperatureGoesToFirebaseOnlyWhenMovedOrDue() {
        DataSettings settings = new DataSettings();
        assertTrue(settings.checkSensorReadyToSend("s1", 21.0f));
        assertFalse(settings.checkSensorReadyToSend("s1", 21.2f));
        assertTrue(settings.checkSensorReadyToSend("s1", 21.6f));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5 * 60 * 1000L);
        assertTrue(settings.checkSensorReadyToSend("s1", 21.6f));
    }

    @Test
    public void garageControllerIsAddedOnce() {
        GarageControllersData controllers = new GarageControllersData();
        assertTrue(controllers.addGarageController(new GarageController("gc1")));
        assertFalse(controllers.addGarageController(new GarageController("gc1")));
        assertEquals(Collections.singletonList("gc1"), controllers.garageControllersOrder);
    }

    @Test
    public void apiPortIsReadFromItsSetting() {
        System.setProperty("myair.api.port", "18080");
        try {
            assertEquals("18080", ApiMessage.dataHttpRequestScan("127.0.0.1").port);
        } finally {
            System.clearProperty("myair.api.port");
        }
        assertEquals("2025", new ApiMessage("getSystemData", "").port);
    }
}
