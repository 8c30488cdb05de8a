/*
 * Drives the wall-tablet engine end to end under Robolectric. Board frames enter as secure
 * broadcasts tagged rawCan, and app requests enter through AppUtils.dispatchJsonMessage. The test
 * then reads what leaves as CAN_TO_CB broadcasts and what lands in the stored MasterData. Every
 * input is followed by settle(), so assertions see the engine's finished work. The @Before step
 * has board 12345 report its type and state, so each test starts with one known aircon and no
 * outgoing frames. Timed behaviour runs by calling SystemListener.tick() directly, with the
 * default time zone shifted so the tick falls on a chosen local minute.
 */
package com.renrilin.advantage.uart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.TabletApp;
import com.renrilin.advantage.aircon.ViewPowerToggleButton;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.Light;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.data.Scene;
import com.renrilin.advantage.data.Snapshot;
import com.renrilin.advantage.data.ZoneData;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions;
import com.renrilin.advantage.membership.model.MembershipStatus;
import com.renrilin.advantage.systemlistener.model.SystemListenerModel;
import com.renrilin.advantage.libraryairconlightjson.OnOffState;
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState;
import com.renrilin.advantage.libraryairconlightjson.SecureCommsActions;
import com.renrilin.advantage.libraryairconlightjson.ToggleState;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.systemlistener.SystemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/**
 * The wall-tablet engine: the control board's CAN messages (through the companion service
 * app) become the system state the screens show, and the app's JSON requests leave as the CAN
 * frames the engine builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WallTabletEngineTest.WallTablet.class)
public class WallTabletEngineTest {
    /** The app started on the wall tablet: the companion service app is installed. */
    public static class WallTablet extends TabletApp {
        @Override
        public void onCreate() {
            HandlerAircon.clearInstance(); // a new process: no handler of an earlier run, no update parked by its screens
            // The flag is static, so a value left set in an earlier test's process would survive
            // into this one; it is cleared before super.onCreate() starts the engine.
            MasterStore.delayUpdate.set(false);
            super.onCreate();
        }
    }

    private Application app;

    /**
     * The first idle runs queued main-thread work, and get() waits until an empty task has run on
     * the engine's executor. The 30 second cap turns a stuck executor into a TimeoutException
     * instead of a hang. The second idle runs anything those executor tasks posted back to the
     * main thread.
     */
    private static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        KoinJavaComponent.<ExecutorService>get(ExecutorService.class).submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A control board's CAN frame, as the companion service app hands it on (rawCan). */
    public static void fromBoard(String frame) throws Exception {
        // The same secure-message action serves as both the intent action and the extra key
        // carrying the frame text; the data-request extra set to rawCan marks the payload as a raw
        // CAN frame.
        Intent i = new Intent(IntentActions.instance.getMessageFromCbSecureAction());
        i.putExtra(IntentActions.instance.getGetDataRequestAction(), "rawCan");
        i.putExtra(IntentActions.instance.getMessageFromCbSecureAction(), frame);
        // The broadcast requires the SECURE_COMMS_ACTION permission, and settle() runs before
        // returning, so callers can assert on the frame's effects straight away.
        RuntimeEnvironment.getApplication().sendBroadcast(i, SecureCommsActions.SECURE_COMMS_ACTION);
        settle();
    }

    private void request(String request, String json) throws Exception {
        // The body goes in the key=value form the dispatcher parses, with the JSON under the json
        // key; setFcmToken below uses the same form with plain keys.
        AppUtils.dispatchJsonMessage(app, request, "json=" + json);
        settle();
    }

    /**
     * Collects the frames in send order from every CAN_TO_CB broadcast since the last
     * clearBroadcastIntents(); the frame text travels under an extra named like the action. Tests
     * compare the list's toString(), so both order and count matter.
     */
    private List<String> framesOut() {
        List<String> frames = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (SecureCommsActions.CAN_TO_CB.equals(i.getAction())) frames.add(i.getStringExtra(SecureCommsActions.CAN_TO_CB));
        }
        return frames;
    }

    /**
     * Returns the repository's live MasterData, the object the engine changes, which is why tests
     * can also seed lights, scenes and device ids straight into it.
     */
    private MasterData stored() {
        return DataRepository.getMasterData(app);
    }

    @Before
    public void boardReportsItsAircon() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This frame is checked before any board frame arrives, so the engine must send it while
        // the application starts.
        assertTrue(framesOut().contains("0701000000600000000000000")); // JZ16 at start: boards, your state
        fromBoard("0703123450609320200000000"); // JZ17: board 12345, firmware 9.50, type 2
        fromBoard("0703123450501010230000000"); // JZ15: on, cool, medium fan, 24.0
        // Later assertions on framesOut() then see only the frames a test causes itself.
        shadowOf(app).clearBroadcastIntents();
    }

    @Test
    public void boardStatusShowsOnTheAirconScreenAndATapLeavesAsJz14() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.showFragment("FragmentAircon", 0);
        settle();
        ViewPowerToggleButton power = main.findViewById(R.id.airconOn);
        // A state of 1 here reflects the on state that the board's JZ15 reported in setup.
        assertEquals(1, power.getState());

        shadowOf(app).clearBroadcastIntents(); // the loading screen's own state requests
        // A DOWN followed by an UP at the same point inside the view is what the toggle treats as
        // a tap; one event alone sends nothing.
        power.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        power.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        // JZ14 to board 12345: off, cool, medium, 24.0, no MyZone, no fresh air
        assertEquals("[0701123450500010230000000]", framesOut().toString());
        // The stored state turns off when the frame is sent, without waiting for any board reply.
        assertEquals(OnOffState.off, stored().getAirconByUid("12345").info.state);
    }

    @Test
    public void zoneAnswersAndLightRequestsFollowTheBoardFormat() throws Exception {
        fromBoard("07031234503" + "0301322D2C0000"); // JZ11: zone 3 open at 50%, set 22.5, measured 22.0
        ZoneData zone = stored().getAirconByUid("12345").zones.get("z03");
        assertEquals(OpenCloseState.open, zone.state);
        assertEquals(Integer.valueOf(50), zone.value);
        assertEquals(22.5f, zone.setTemp, 0f);
        assertEquals(22f, zone.measuredTemp, 0f);

        request("setAircon", "{\"ac1\":{\"zones\":{\"z03\":{\"state\":\"close\"}}}}");
        // contains() rather than an exact list, because the request may also cause other frames.
        assertTrue(framesOut().toString(), framesOut().contains("070112345030300322D000000")); // JZ10: zone 3 closed

        // a light switched in the app leaves as its module's frame: module 85000, channel 5, on at 80%
        Light light = new Light("8500005", "Kitchen", ToggleState.off);
        // The light must already be in the stored lights map for setLight to find it and address
        // its module.
        stored().myLights.lights.put("8500005", light);
        request("setLight", "{\"8500005\":{\"state\":\"on\",\"value\":80}}");
        assertTrue(framesOut().toString(), framesOut().contains("0701850002005015000000000"));
        // The same Light instance put into the map is updated, so the store keeps the object
        // rather than a copy.
        assertEquals(ToggleState.on, light.state);

        // a board of another system type is refused and changes nothing
        fromBoard("0503123450500010230000000");
        assertEquals(OnOffState.on, stored().getAirconByUid("12345").info.state);
        assertEquals(1, stored().aircons.size());
    }

    @Test
    public void snapshotKeepsItsMomentsFramesAndRunNowSendsThemAgain() throws Exception {
        // the JSON the programs screen sends for a new plan
        request("setAirconSnapShot", new Snapshot("Evening", true, "p1", 2, 1200, null, null, null).generateJSONStringWithExclusion());
        assertEquals("[0701123450501010230000000]", stored().snapshots.get("p1").CANmsgs.toString());
        // Saving a plan stores frames but sends nothing to the board.
        assertTrue(framesOut().isEmpty());

        // The aircon is turned off first so that running the plan has to send the saved on frame,
        // not a frame built from the current state.
        request("setAircon", "{\"ac1\":{\"info\":{\"state\":\"off\"}}}");
        shadowOf(app).clearBroadcastIntents();
        request("setAirconSnapShot", "{\"snapshotId\":\"p1\",\"runNow\":true}");
        assertEquals("[0701123450501010230000000]", framesOut().toString());
    }

    @Test
    public void offTimerFiresOnItsMinuteTick() throws Exception {
        // With the countdown at 2, the first tick leaves 1 minute and sends nothing; the second
        // reaches 0 and sends the off frame.
        request("setAircon", "{\"ac1\":{\"info\":{\"countDownToOff\":2}}}");
        SystemListener clock = KoinJavaComponent.get(SystemListener.class);
        clock.tick();
        settle();
        assertFalse(framesOut().toString(), framesOut().contains("0701123450500010230000000"));
        clock.tick();
        settle();
        assertTrue(framesOut().toString(), framesOut().contains("0701123450500010230000000"));
        // The countdown is left at 0 after firing rather than being cleared to null.
        assertEquals(Integer.valueOf(0), stored().getAirconByUid("12345").info.countDownToOff);
    }

    @Test
    public void activationCodeGoesToTheBoardWhichDecides() throws Exception {
        request("setActivation", "{\"info\":{\"uid\":\"12345\",\"setActivationCode\":\"unlock\",\"unlockCode\":\"a1b2\",\"setActivationTime\":0}}");
        // The request's lower-case code appears upper-case in the frame, and the frame is
        // addressed with zeros in the place where other frames carry the board uid.
        assertEquals("[0701000000901A1B200000000]", framesOut().toString()); // JZ23: unlock a1b2
        fromBoard("0703123450213020100000000"); // JZ9: the board keeps the code expired
        // The stored status follows the board's answer, not the unlock request the app sent.
        assertEquals(AirconData.ActivationCodeStatus.expired, stored().getAirconByUid("12345").info.activationCodeStatus);
    }

    @Test
    public void phoneTokenIsStoredForItsKnownDevice() throws Exception {
        // The phone id must already be in deviceIdsV2; the token then replaces the old value under
        // the same key.
        stored().system.deviceIdsV2 = new java.util.HashMap<>(java.util.Map.of("phone1", "old"));
        AppUtils.dispatchJsonMessage(app, "setFcmToken", "uid=phone1&fcmToken=new1&notificationVersion=2");
        settle();
        assertEquals("new1", stored().system.deviceIdsV2.get("phone1"));
        // The change is written to masterData.json in the app's files directory.
        assertTrue(new java.io.File(app.getFilesDir(), "masterData.json").exists());
    }

    @Test
    public void garageControllerTheBoardPairsReachesTheRfScreenAndCalibrationLeavesAsJz57() throws Exception {
        fromBoard("070312345260202010ABCDE00"); // JZ56: garage controller ABCDE paired
        // Polls until the controller appears, because the store gets the engine's state through a
        // later executor step that one settle() may not cover.
        StartedApp.await(() -> { // the engine's state reaches the store from its executor, a step after the frame
            // The store's subject is read while holding the MasterStore class lock.
            synchronized (MasterStore.class) {
                com.renrilin.advantage.data.GarageControllersData garage = MasterStore.getInstance().getDataMyGarageControllersSubject().getValue();
                return garage != null && garage.garageControllers != null && garage.garageControllers.containsKey("ABCDE");
            }
        });
        request("setRFCalibration", "{\"uid\":\"ABCDE\",\"calibrationControl\":1,\"upDownPosition\":0,\"channelNo\":1}");
        assertEquals("[0801ABCDE2701010000000000]", framesOut().toString());
    }

    @Test
    public void ridTabletIpAndMembershipAreSavedAndReachTheSystemListener() throws Exception {
        HandlerAircon engine = KoinJavaComponent.get(HandlerAircon.class);
        // A fresh system starts with the NotAMember status before any membership update.
        assertEquals("NotAMember", stored().system.membershipStatus);
        engine.storeSystemRid(app, "tsp-1"); // on sign-in (FirebaseComms)
        engine.updateMembershipStatus(MembershipStatus.ActiveMember); // as the membership service found it
        // One settle() covers both calls above before the listener's model and the saved file are
        // read.
        settle();
        SystemListenerModel model = KoinJavaComponent.<SystemListener>get(SystemListener.class).getModelSubject().getValue();
        assertEquals("tsp-1", model.getRid());
        assertEquals(MembershipStatus.ActiveMember, model.getMembershipStatus());
        // The saved JSON is read back as text, so the check covers the exact key and value
        // spelling written to disk.
        String file = new String(java.nio.file.Files.readAllBytes(new java.io.File(app.getFilesDir(), "masterData.json").toPath()));
        assertTrue(file, file.contains("\"rid\":\"tsp-1\"") && file.contains("\"membershipStatus\":\"ActiveMember\""));
        // The tablet IP is compared with AppUtils' current IPv4 address, which the file already
        // holds from engine start.
        assertTrue(file, file.contains("\"tspIp\":\"" + AppUtils.INSTANCE.getIpAddress(true) + "\"")); // kept since the engine started
    }

    @Test
    public void zoneGroupingKeepsTheOtherZones() throws Exception {
        fromBoard("07031234503" + "0101322D2C0000"); // JZ11: zone 1
        fromBoard("07031234503" + "0301322D2C0000"); // JZ11: zone 3
        // The request names only zone 3; the check below shows zone 1 is still kept in the map.
        request("setAircon", "{\"ac1\":{\"zones\":{\"z03\":{\"number\":3,\"following\":1}}}}");
        AirconData aircon = stored().getAirconByUid("12345");
        assertEquals(Integer.valueOf(1), aircon.zones.get("z03").following);
        assertTrue(aircon.zones.keySet().toString(), aircon.zones.containsKey("z01"));
    }

    @Test
    public void zoneSensorPairsThroughJz55AndJz56AndIsSetWithJz32() throws Exception {
        fromBoard("07031234503" + "0301322D2C0000"); // JZ11: zone 3
        List<Intent> heard = new ArrayList<>();
        // The local receiver is registered before pairing starts so the engine's zone-sensor
        // broadcast is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                heard.add(i);
            }
        }, new IntentFilter(BroadcastActions.ZONE_SENSOR_RF_PAIRING_MESSAGE_RECEIVED));
        request("setRFPairing", "{\"uid\":\"12345\",\"pairingControl\":1,\"rfDeviceType\":4,\"zoneChannelNo\":3}");
        // The uid, device type and channel from the request appear in the JZ55 frame.
        assertEquals("[0801123452601040300000000]", framesOut().toString()); // JZ55: pair a sensor on channel 3
        fromBoard("070312345260204030BCDEF00"); // JZ56: sensor BCDEF paired on channel 3
        // Index 0 is the first zone-sensor pairing broadcast, raised by the JZ56 frame with the
        // sensor's uid and channel as extras.
        assertEquals("BCDEF", heard.get(0).getStringExtra("sensorUid"));
        assertEquals(3, heard.get(0).getIntExtra("channelNo", 0));

        // Clears the pairing frame so only the JZ32 frame is compared below.
        shadowOf(app).clearBroadcastIntents();
        request("setZoneSensor", "{\"info\":{\"uid\":\"12345\"},\"zones\":{\"z03\":{\"SensorUid\":\"BCDEF\"}}}");
        assertEquals("[07011234512030BCDEF000000]", framesOut().toString()); // JZ32: zone 3 takes sensor BCDEF
        // The stored zone takes the sensor as soon as the frame is sent.
        assertEquals("BCDEF", stored().getAirconByUid("12345").zones.get("z03").sensorUid);
    }

    /** The engine's minute tick with the tablet's local time at [minutes] past midnight. */
    private void minuteTickAt(int minutes) throws Exception {
        // The previous default is kept so the finally block can restore it even if the tick
        // throws.
        TimeZone zone = TimeZone.getDefault();
        // The offset is the wanted minute minus the time already elapsed in the current UTC day,
        // so local time becomes that minute. For example, at 10:00 UTC (36,000,000 ms into the
        // day) with minutes 1200 the offset is 72,000,000 − 36,000,000 = 36,000,000 ms, and local
        // time reads 20:00. Its size stays under one day, so the int cast cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) (minutes * 60_000L - System.currentTimeMillis() % 86400_000L), "tablet"));
        try {
            KoinJavaComponent.<SystemListener>get(SystemListener.class).tick();
            settle();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void airconPlanStartsAtItsScheduledMinute() throws Exception {
        // An activeDays of 127 sets all seven low bits, and a startTime of 1200 is minute 1200,
        // 20:00; the plan is saved while the aircon is on, so it holds the on frame.
        request("setAirconSnapShot", new Snapshot("Evening", true, "p1", 127, 1200, null, null, null).generateJSONStringWithExclusion());
        request("setAircon", "{\"ac1\":{\"info\":{\"state\":\"off\"}}}");
        shadowOf(app).clearBroadcastIntents();
        minuteTickAt(1199);
        // One minute early nothing is sent, so the plan fires on the minute itself, not within a
        // window before it.
        assertTrue(framesOut().isEmpty());
        minuteTickAt(1200);
        assertEquals("[0701123450501010230000000]", framesOut().toString()); // every day at 20:00: on, cool, medium, 24.0
    }

    /** A scene with the kitchen light on at 80% (module 85000, channel 5), plus [more] JSON members. */
    private void sceneWithKitchenLight(String id, String more) {
        // A new Light in the off state replaces any earlier one, so running the scene has to
        // switch it on.
        stored().myLights.lights.put("8500005", new Light("8500005", "Kitchen", ToggleState.off));
        // The Scene is parsed by Gson from JSON built here, and [more] is pasted before the
        // closing brace, so it must be empty or start with a comma.
        stored().myScenes.scenes.put(id, new com.google.gson.Gson().fromJson("{\"id\":\"" + id + "\",\"timerEnabled\":true,"
                + "\"lights\":{\"8500005\":{\"id\":\"8500005\",\"state\":\"on\",\"value\":80}}" + more + "}", Scene.class));
    }

    @Test
    public void sceneRunsItsLightsAndAirconAtItsStartMinute() throws Exception {
        sceneWithKitchenLight("s10001", ",\"activeDays\":127,\"startTime\":1200,\"aircons\":{\"ac1\":{\"info\":{\"uid\":\"12345\",\"state\":\"on\"}}}");
        // This scene is also added to scenesOrder, unlike the screen-run scene below.
        stored().myScenes.scenesOrder.add("s10001");
        request("setAircon", "{\"ac1\":{\"info\":{\"state\":\"off\"}}}");
        shadowOf(app).clearBroadcastIntents();
        minuteTickAt(1199);
        assertTrue(framesOut().isEmpty());
        minuteTickAt(1200);
        // the light's frame (on, 80%), then the aircon's JZ14 (on, cool, medium, 24.0)
        assertEquals("[0701850002005015000000000, 0701123450501010230000000]", framesOut().toString());
        assertEquals(ToggleState.on, stored().myLights.lights.get("8500005").state);
    }

    @Test
    public void sceneRunFromAScreenLeavesAsItsLightAndAirconFrames() throws Exception {
        sceneWithKitchenLight("s10002", ",\"aircons\":{\"ac1\":{\"info\":{\"uid\":\"12345\",\"state\":\"on\"}}}");
        request("setAircon", "{\"ac1\":{\"info\":{\"state\":\"off\"}}}");
        shadowOf(app).clearBroadcastIntents();
        // This scene has no start time, so it runs only on this request.
        request("runLightScene", "{\"id\":\"s10002\"}"); // as LightFunctions.runLightScene sends it
        assertEquals("[0701850002005015000000000, 0701123450501010230000000]", framesOut().toString());
    }

    @Test
    public void sunsetSceneRunsAtTheSunsetWorkedOutForTheLocation() throws Exception {
        // An empty [more] gives this scene no start time or aircon, so only its light frame is
        // expected.
        sceneWithKitchenLight("s4", ""); // MySunset
        HandlerAircon engine = KoinJavaComponent.get(HandlerAircon.class);
        engine.updateLocationAndSunset(app, "3000", "Australia", -37.81, 144.96, "06:00 PM"); // as the location screen saves it
        // updateSunsetTime is called while holding the DataRepository class lock, working on the
        // stored MasterData.
        synchronized (DataRepository.class) {
            engine.updateSunsetTime(stored());
        }
        String sunset = stored().myLights.system.sunsetTime; // hh:mm a
        // Converts the hh:mm a text into minutes after midnight. For example, "07:45 PM" gives 7 %
        // 12 * 60 + 45 + 720 = 1185, and "12:10 AM" gives 0 + 10 = 10, because % 12 maps 12 to 0.
        int minute = Integer.parseInt(sunset.substring(0, 2)) % 12 * 60 + Integer.parseInt(sunset.substring(3, 5)) + (sunset.endsWith("PM") ? 720 : 0);
        shadowOf(app).clearBroadcastIntents();
        minuteTickAt(minute - 1);
        assertTrue(framesOut().isEmpty());
        minuteTickAt(minute);
        assertEquals("[0701850002005015000000000]", framesOut().toString());
    }

    @Test
    public void quietNightTurnsACoolingAirconToVentAt16() throws Exception {
        request("setAircon", "{\"ac1\":{\"info\":{\"quietNightModeEnabled\":true}}}");
        shadowOf(app).clearBroadcastIntents();
        // Minute 1380 is 23:00, when a cooling aircon with quiet night enabled is expected to
        // switch to vent at 16.0.
        minuteTickAt(23 * 60);
        assertTrue(framesOut().toString(), framesOut().contains("0701123450501030220000000")); // on, vent, medium, 16.0
        assertEquals(Boolean.TRUE, stored().getAirconByUid("12345").info.quietNightModeIsRunning);
    }
}
