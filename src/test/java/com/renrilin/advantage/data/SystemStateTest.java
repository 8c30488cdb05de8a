/*
 * Exercises the data model and its persisted stores under Robolectric. The first tests drive
 * ChangeSet through HueBridge.update and a zone path, the send gating of DataSettings, duplicate
 * garage controllers and the API port setting. The demo test joins DemoSystemData's string fields
 * by reflection into JSON, parses that with Gson into MasterData, exports it again and walks both
 * trees with compare. The persistence tests write through a store, then drop its in-memory copy
 * with newProcess or SharedPreferencesStore.reset before reading, so any value that comes back can
 * only come from storage. Every store is handed the one Robolectric Application held in app.
 */
package com.renrilin.advantage.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.os.SystemClock;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.StoredSystems;
import com.renrilin.advantage.airconworklogger.AirconWorkStore;
import com.renrilin.advantage.airconworklogger.model.AirconWorkLog;
import com.renrilin.advantage.airconworklogger.model.AirconWorkMonth;
import com.renrilin.advantage.eventlogger.EventStore;
import com.renrilin.advantage.eventlogger.model.AirconStateEvent;
import com.renrilin.advantage.eventlogger.model.EventMonth;
import com.renrilin.advantage.libraryairconlightjson.AirconMode;
import com.renrilin.advantage.libraryairconlightjson.OnOffState;
import com.renrilin.advantage.lights.DemoSystemData;
import com.renrilin.advantage.systemlistener.AnalyticsStore;
import com.renrilin.advantage.temperaturelogger.TempStore;
import com.renrilin.advantage.temperaturelogger.model.TempDay;
import com.renrilin.advantage.temperaturelogger.model.TempMonth;
import com.renrilin.advantage.uart.DataPersister;
import com.renrilin.advantage.uart.DataRepository;
import com.renrilin.advantage.zonelogger.ZoneDataStore;
import com.renrilin.advantage.zonelogger.model.ZoneModel;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system state: the demo sample parses whole, the merge records its changes, and each store gives back what a screen wrote after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SystemStateTest {
    /**
     * The Robolectric application, passed as the Context through which each store reads and writes
     * its preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hueBridgeChangeIsRecordedUnderItsFirebasePath() {
        HueBridge stored = new HueBridge();
        HueBridge received = new HueBridge();
        received.id = "001788b19af1";
        received.ipAddress = "192.168.1.100";
        ChangeSet changes = new ChangeSet();
        // stored starts with default fields, so the differing values make update return true and
        // record each change in changes.
        assertTrue(stored.update(received, changes));
        // Only ipAddress becomes a key: the id appears solely as the path segment under
        // /myAddOns/hueBridges/, not as an entry of its own.
        assertEquals(Collections.singletonMap("/myAddOns/hueBridges/001788b19af1/ipAddress", "192.168.1.100"),
                changes.updateChildrenStore);
        // A second update with the same values returns false and records nothing, which shows the
        // first call copied received's fields into stored.
        assertFalse(stored.update(received, new ChangeSet()));
    }

    @Test
    public void zoneChangeBroadcastsItsAirconAndZone() {
        ChangeSet changes = new ChangeSet();
        changes.setPath("/aircons/ac1/zones/z02/");
        // This change is not queued in updateChildrenStore; it only yields a broadcast whose
        // aircon key and zone id come from the path segments ac1 and z02.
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
        // Trace: 21.0 is the first reading and is sent; 21.2 is only 0.2 from the last sent value
        // and is held; 21.6 is 0.6 from 21.0 and is sent.
        assertTrue(settings.checkSensorReadyToSend("s1", 21.0f));
        assertFalse(settings.checkSensorReadyToSend("s1", 21.2f));
        assertTrue(settings.checkSensorReadyToSend("s1", 21.6f));
        // Moves the Robolectric clock 300000 ms (five minutes) past uptime, so the unchanged 21.6
        // on the next line is sent because it is due, not because it moved.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5 * 60 * 1000L);
        assertTrue(settings.checkSensorReadyToSend("s1", 21.6f));
    }

    @Test
    public void garageControllerIsAddedOnce() {
        GarageControllersData controllers = new GarageControllersData();
        assertTrue(controllers.addGarageController(new GarageController("gc1")));
        // Adding a controller whose id is already present returns false, and
        // garageControllersOrder keeps the single entry.
        assertFalse(controllers.addGarageController(new GarageController("gc1")));
        assertEquals(Collections.singletonList("gc1"), controllers.garageControllersOrder);
    }

    @Test
    public void apiPortIsReadFromItsSetting() {
        // The property overrides the port that dataHttpRequestScan uses; clearing it in finally
        // keeps it from leaking into the default-port assertion below and into later tests.
        System.setProperty("myair.api.port", "18080");
        try {
            assertEquals("18080", ApiMessage.dataHttpRequestScan("127.0.0.1").port);
        } finally {
            System.clearProperty("myair.api.port");
        }
        assertEquals("2025", new ApiMessage("getSystemData", "").port);
    }

    @Test
    public void demoSample_parsesWholeIntoMasterData() throws Exception {
        // Each row lists DemoSystemData field names whose string values, joined in that order,
        // form one complete JSON document; the row's first name labels the assertion if that
        // document fails.
        String[][] documents = { // DemoSystemData's pieces in its join order, each piece in one document
            {"airconsFull", "lightsSample1", "scenesSample1", "thingsSample1", "monitorsSample", "addOnsAndSensors", "systemHeader", "systemFooterA"},
            {"airconsSnapshot", "lightsSample2", "scenesSample2", "thingsSample2", "systemHeader", "systemFooterB"},
            {"airconsCompact", "scenesSample3", "systemHeader", "systemFooterB"},
            {"airconsHeader", "scenesSample4", "systemHeader", "systemFooterB"}};
        for (String[] pieces : documents) {
            StringBuilder json = new StringBuilder();
            for (String piece : pieces) {
                // getDeclaredField with setAccessible reads the field whatever its access
                // modifier; a fresh DemoSystemData is built for every read because these are
                // instance fields.
                Field f = DemoSystemData.class.getDeclaredField(piece);
                f.setAccessible(true);
                json.append(f.get(new DemoSystemData()));
            }
            MasterData parsed = new Gson().fromJson(json.toString(), MasterData.class); // as MasterStore.updateMasterData reads a system
            List<String> lost = new ArrayList<>();
            // The joined sample is parsed directly and compared with the tree that MasterData
            // exports, so any sample value the model drops or alters is collected in lost.
            compare("", JsonParser.parseString(json.toString()), JsonParser.parseString(parsed.generateJSONStringForExport()), lost);
            // An empty lost list means every non-null sample value survived the parse and export
            // round trip.
            assertEquals(pieces[0], Collections.emptyList(), lost);
        }
    }

    /** Adds to lost each value of the sample that the written tree lacks or holds otherwise. */
    private static void compare(String path, JsonElement sample, JsonElement written, List<String> lost) {
        // Objects recurse key by key over the sample only, so keys that appear only in the
        // exported tree never count as lost.
        if (sample.isJsonObject() && written != null && written.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : sample.getAsJsonObject().entrySet()) {
                // Example: sample {"a":{"b":2}} against written {"a":{}} recurses to "/a/b", where
                // written is null, and adds "/a/b=2".
                compare(path + "/" + e.getKey(), e.getValue(), written.getAsJsonObject().get(e.getKey()), lost);
            }
        } else if (sample.isJsonArray() && written != null && written.isJsonArray() && written.getAsJsonArray().size() == sample.getAsJsonArray().size()) {
            for (int i = 0; i < sample.getAsJsonArray().size(); i++) {
                compare(path + "/" + i, sample.getAsJsonArray().get(i), written.getAsJsonArray().get(i), lost);
            }
        } else if (!sample.isJsonNull() && !sample.equals(written)) {
            lost.add(path + "=" + sample);
        }
    }

    @Test
    public void sharedPreferencesStore_keepsWhatScreensSetAcrossARestart() {
        // Clears state left by earlier tests, so every value read below was written in this test.
        SharedPreferencesStore.Companion.reset();
        SharedPreferencesStore.Companion.setDeviceNickname(app, "Hall"); // RenameDeviceFragment
        SharedPreferencesStore.Companion.setLastAircon(app, "12345"); // BaseFragment
        SharedPreferencesStore.Companion.setVamsOperationMode(app, 2); // ActivityTSVamsDetectionMode
        SharedPreferencesStore.Companion.toggleSceneFav(app, "s10001"); // a scene's star
        // Group pins and light click counts are set through the instance rather than through
        // Companion.
        SharedPreferencesStore prefs = SharedPreferencesStore.Companion.getInstance(app);
        prefs.toggleGroupPinned(app, "g1"); // a lights group's pin
        prefs.incrementLightClick(app, "l1"); // a light's switch
        SharedPreferencesStore.Companion.reset(); // a new process: only what was saved is left
        prefs = SharedPreferencesStore.Companion.getInstance(app);
        assertEquals("Hall", SharedPreferencesStore.Companion.getDeviceNickname(app));
        assertEquals("12345", SharedPreferencesStore.Companion.getLastAircon(app));
        assertEquals(2, SharedPreferencesStore.Companion.getVamsOperationMode(app));
        assertTrue(SharedPreferencesStore.Companion.containsSceneFav(app, "s10001"));
        assertTrue(prefs.isGroupPinned(app, "g1"));
        // One incrementLightClick call on a light with no stored count reads back as 1.
        assertEquals(1, prefs.getLightClickCount(app, "l1"));
    }

    @Test
    public void storedSystems_keepTheSystemsFoundAcrossARestart() throws Exception {
        SystemData found = new SystemData();
        found.mid = "m7";
        found.name = "Home";
        found.myAppRev = "15.1";
        found.rid = "r7";
        // Clearing the static instance first makes getInstance build a fresh store for the write.
        newProcess(StoredSystems.class, "instance");
        StoredSystems.Companion.getInstance(app).addSystem(app, "127.0.0.1", found); // as each system found is kept
        // Cleared again after the write, so getSystemsCopy must rebuild its map from what
        // addSystem saved.
        newProcess(StoredSystems.class, "instance");
        StoredSystem stored = StoredSystems.Companion.getInstance(app).getSystemsCopy().get("m7");
        // The four fields are joined into one string so a single assertion reports every mismatch
        // together.
        assertEquals("127.0.0.1 Home r7 15.1", stored.getIp() + " " + stored.getName() + " " + stored.getRid() + " " + stored.getMyAppRev());
    }

    @Test
    public void dataPersister_tabletReadsTheSavedSystemOnItsNextStart() throws Exception {
        MasterData system = new MasterData();
        system.system.name = "Wall";
        system.aircons.put("ac1", new AirconData());
        system.aircons.get("ac1").info.name = "Upstairs";
        DataPersister.getInstance(app).save(system, "test");
        // Clearing DataRepository's static loadedFrom field forces getMasterData to load the
        // system again rather than reuse its in-memory copy.
        newProcess(DataRepository.class, "loadedFrom");
        MasterData read = DataRepository.getMasterData(app);
        assertEquals("Wall Upstairs", read.system.name + " " + read.aircons.get("ac1").info.name);
    }

    @Test
    public void tsWizardData_reachesTheNextCommissioningStepWhole() {
        TsWizardData data = new TsWizardData();
        // Fields of several kinds are set: two enums, a count and entries in the zoneNames and
        // constantZones arrays, so each must cross the parcel.
        data.operationType = TsWizardData.OperationType.TS_WIZARD;
        data.activationCodeStatus = AirconData.ActivationCodeStatus.codeEnabled;
        data.numZonesWanted = 6;
        data.zoneNames[3] = "Bed 3";
        data.constantZones[1] = 3;
        Parcel parcel = Parcel.obtain(); // an extra of the intent that starts the next step
        data.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would begin reading at the end of what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        // Comparing the Gson JSON of both objects checks every field, arrays included, without
        // depending on TsWizardData having an equals method.
        assertEquals(new Gson().toJson(data), new Gson().toJson(TsWizardData.CREATOR.createFromParcel(parcel)));
        // Returns the parcel to the pool once it has been read.
        parcel.recycle();
    }

    @Test
    public void loggerStores_eachReloadsWhatItSavedUnderItsOwnKey() {
        EventStore events = new EventStore();
        events.setMonth(new EventMonth(new ArrayList<>(List.of(new AirconStateEvent("ac1", OnOffState.on, AirconMode.cool)))));
        TempStore temps = new TempStore();
        temps.setMonth(new TempMonth(new HashMap<>(Map.of(1L, new TempDay(new ArrayList<>(List.of(21.5)))))));
        ZoneDataStore zones = new ZoneDataStore();
        zones.setZones(new ArrayList<>(List.of(new ZoneModel("z01", 22f, 21f, 50))));
        AirconWorkStore work = new AirconWorkStore();
        work.setMonth(new AirconWorkMonth(new ArrayList<>(List.of(new AirconWorkLog("ac1", 1.5, 1000L)))));
        AnalyticsStore analytics = new AnalyticsStore();
        analytics.setEvents(List.of("aircon on"));
        // EventStore writes with save while the other stores use saveToSharedPref; all five are
        // written before any new instance is loaded.
        events.save();
        temps.saveToSharedPref();
        zones.saveToSharedPref();
        work.saveToSharedPref();
        analytics.saveToSharedPref();
        // Each store is a new instance, so what it holds after loading can only be what its
        // predecessor saved under that store's key.
        EventStore events2 = new EventStore();
        events2.loadFromSharedPref();
        TempStore temps2 = new TempStore();
        temps2.loadFromSharedPref();
        ZoneDataStore zones2 = new ZoneDataStore();
        zones2.loadFromSharedPref();
        AirconWorkStore work2 = new AirconWorkStore();
        work2.loadFromSharedPref();
        AnalyticsStore analytics2 = new AnalyticsStore();
        analytics2.loadFromSharedPref();
        assertEquals(events.getMonth(), events2.getMonth());
        assertEquals(temps.getMonth(), temps2.getMonth());
        assertEquals(zones.getZones(), zones2.getZones());
        assertEquals(work.getMonth(), work2.getMonth());
        assertEquals(analytics.getEvents(), analytics2.getEvents());
    }

    /** Drops the in-memory copy a store keeps in a static field, as a new process starts without it. */
    private static void newProcess(Class<?> store, String field) throws ReflectiveOperationException {
        // The field must be static: set is called with a null receiver, and a null value leaves
        // getInstance with nothing to reuse.
        Field f = store.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
