package com.renrilin.advantage.aircon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import com.renrilin.advantage.ActivityMain;
import com.google.gson.Gson;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.myair5.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.AirconSystemStandIn;

/** The aircon, zones and programs screens, opened from the main screen, send what they change to the system. */
@RunWith(RobolectricTestRunner.class)
public class AirconScreenJobsTest {
    /**
     * Single quotes are turned into double quotes once over the whole text, so no name in it may
     * hold an apostrophe, and any later replace on it must target the double-quoted form. The
     * aircon starts off, in cool, with low fan and 22 degrees; zone 1 is open at 100 and zone 2 is
     * closed at 50. These are the values the tests below step from.
     */
    public static final String SYSTEM = ("{'system':{'name':'Home','rid':'r1','sysType':'MyAir5','noOfAircons':1,'myAppRev':'15.1530'},"
            + "'aircons':{'ac1':{'info':{'uid':'ac1','name':'Home','state':'off','mode':'cool','fan':'low','setTemp':22,"
            + "'myZone':0,'noOfZones':2,'noOfConstants':0,'unitType':17,'activationCodeStatus':'noCode'},"
            + "'zones':{'z01':{'number':1,'name':'Living','state':'open','value':100,'type':0},"
            + "'z02':{'number':2,'name':'Bed','state':'close','value':50,'type':0}}}}}").replace('\'', '"');

    /**
     * Started fresh for each test; its request log is what awaitRequest scans.
     */
    private AirconSystemStandIn system;
    /**
     * Kept so the tests can drive the activity's lifecycle (pause and resume) and close it
     * afterwards.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void openMainScreenOnTheSystem() throws Exception {
        // a new process: an empty store (no aircon picked by an earlier test), no edit of one still holding back the system's data
        synchronized (com.renrilin.advantage.jsondata.MasterStore.class) { com.renrilin.advantage.jsondata.MasterStore.getInstance().clearInstance(); }
        system = new AirconSystemStandIn(0, SYSTEM);
        system.pointAppHere();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        MasterData chosen = new Gson().fromJson(system.systemJson(), MasterData.class);
        chosen.wifiIpAddress = "127.0.0.1";
        com.renrilin.advantage.jsondata.MasterStore.commsState.set(com.renrilin.advantage.jsondata.MasterStore.COMMS_STATE_HTTP_CHOSEN); // the chooser's local route, as ChooseSystemFragment takes it
        main.useDevice(chosen);
        // Runs at most 200 rounds of 50 ms, about 10 s, and stops early once the container's
        // fragment is no longer FragmentLoading. Running out of rounds is not an error here.
        for (int i = 0; i < 200 && "FragmentLoading".equals(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag()); i++) {
            ShadowLooper.idleMainLooper(); // the main screen leaves the loading screen once the system's data has come
            Thread.sleep(50);
        }
    }

    @After
    public void close() throws Exception {
        controller.close();
        system.close();
    }

    /** Waits up to 20 s for a request to the system holding every piece. */
    private String awaitRequest(String... pieces) throws InterruptedException {
        // Each round first idles the main looper so posted sends run, then scans the whole log. A
        // request sent earlier in the test also counts, and the first match in log order is
        // returned.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (String r : system.requests()) {
                boolean all = true;
                // A request matches only if it holds every piece as plain text, so a piece's
                // quoting and key order must match how the request is written.
                for (String p : pieces) all &= r.contains(p);
                if (all) return r;
            }
            Thread.sleep(100);
        }
        // The failure message lists the whole log, so a near miss can be seen.
        throw new AssertionError("no request with " + String.join(", ", pieces) + " in " + system.requests());
    }

    /** Opens the screen [tag] as the tab bar does; its view. */
    private View onScreen(String tag) {
        // Idling lets the fragment transaction commit. Without it, findFragmentByTag or
        // requireView would not yet find the new screen.
        main.showFragment(tag, 0);
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** The view [id] of zone [number]: the zone rows tag their views with the zone number. */
    private static View zoneView(View view, int id, int number) {
        // The tag is compared with a boxed Integer, so a view tagged with another type, such as a
        // String, never matches. The search goes depth first and returns the first view found, or
        // null.
        if (view.getId() == id && Integer.valueOf(number).equals(view.getTag())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = zoneView(group.getChildAt(i), id, number);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void airconScreen_powerAndModeAreSentAsSetAircon() throws Exception {
        View power = onScreen("FragmentAircon").findViewById(R.id.airconOn);
        // The power control is pressed with a down and then an up at the same point, as a finger
        // would press it.
        power.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        power.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The aircon starts off in SYSTEM, so the press must send on.
        awaitRequest("setAircon?json=", "\"ac1\"", "\"state\":\"on\"");

        main.findViewById(R.id.mode_heating).performClick();
        awaitRequest("setAircon?json=", "\"mode\":\"heat\"");
        assertTrue(AirconFunctions.isAirconOn());
    }

    /** The system changes its own state: a set request straight to it, as its own panel would. */
    private void systemChanges(String request, String json) throws Exception {
        // The port comes from the myair.api.port system property. The JSON is URL-encoded into the
        // query, and the response stream is opened and closed unread, which is enough to send the
        // request.
        new java.net.URL("http://127.0.0.1:" + System.getProperty("myair.api.port") + "/" + request + "?json="
                + java.net.URLEncoder.encode(json, "UTF-8")).openStream().close();
    }

    /** The system's aircon ac1 changes on its own ([change] merged into it, 'quotes' allowed); waits till the store holds what [done] looks for. */
    private void airconBecomes(String change, java.util.function.Predicate<com.renrilin.advantage.data.AirconData> done) throws Exception {
        // The change is wrapped as aircon ac1 and sent as setByOthers, so it reaches the app only
        // through the system's own data.
        systemChanges("setByOthers", ("{'aircons':{'ac1':" + change + "}}").replace('\'', '"'));
        com.renrilin.advantage.StartedApp.await(() -> {
            // The store is read under the lock on the MasterStore class, the same lock setup takes
            // to clear it.
            synchronized (com.renrilin.advantage.jsondata.MasterStore.class) {
                com.renrilin.advantage.data.AirconData ac = com.renrilin.advantage.jsondata.MasterStore.getInstance().masterData.aircons.get("ac1");
                // A missing ac1 counts as not yet, so the wait goes on instead of failing.
                return ac != null && done.test(ac);
            }
        });
    }

    /** Zone 2 given a temperature sensor with a motion sensor (set to 22, motion off); zone 1 MyZone; the zones screen. */
    private View zonesWithSensorInZone2() throws Exception {
        // The wait checks only myZone becoming 1; the zone 2 fields sent in the same request are
        // taken as arrived with it.
        airconBecomes("{'info':{'myZone':1},'zones':{'z02':{'type':1,'state':'open','setTemp':22,'measuredTemp':21,'motion':1}}}",
                ac -> Integer.valueOf(1).equals(ac.info.myZone));
        return onScreen("FragmentZones");
    }

    /** The fan slider and the thermometer send the fan speed and the set temperature. */
    @Test
    public void airconScreen_fanAndSetTemperatureAreSentAsSetAircon() throws Exception {
        View screen = onScreen("FragmentAircon");
        // layOut gives the slider a size, so getWidth is not zero. A down at three eighths of that
        // width is expected to give medium, one step up from the low fan in SYSTEM.
        View fan = com.renrilin.advantage.lights.MainScreenOnStandIn.layOut(screen.findViewById(R.id.view_fan_speed));
        fan.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fan.getWidth() * 3 / 8f, 5, 0));
        awaitRequest("setAircon?json=", "\"fan\":\"medium\"");
        View thermometer = screen.findViewById(R.id.thermometer);
        // Measured and laid out at 105 by 300, so the touch at y 20 falls in the top part. With
        // SYSTEM at 22, one step warmer is 23.
        thermometer.measure(View.MeasureSpec.makeMeasureSpec(105, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        thermometer.layout(0, 0, 105, 300);
        thermometer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)); // the top: one warmer
        thermometer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        awaitRequest("setAircon?json=", "\"setTemp\":23");
    }

    /** Mode and fan rule: a unit that dries with auto fan only gets auto fan with dry mode, and its fan slider is locked. */
    @Test
    public void airconScreen_dryModeOnAutoFanOnlyUnit_sendsAutoFanAndLocksTheSlider() throws Exception {
        // The wait is on isAutoFanOnlyInDryMode, so the screen opens only once the store holds the
        // new unit type.
        airconBecomes("{'info':{'unitType':38}}", ac -> ac.isAutoFanOnlyInDryMode());
        View screen = onScreen("FragmentAircon");
        screen.findViewById(R.id.mode_dry).performClick();
        awaitRequest("setAircon?json=", "\"mode\":\"dry\"");
        // Two separate waits, so mode and fan are each found whether they come in one request or
        // in two.
        awaitRequest("setAircon?json=", "\"fan\":\"auto\"");
        assertEquals(0.33f, screen.findViewById(R.id.view_fan_speed).getAlpha(), 0.01f); // greyed out, as locked
    }

    /** Quiet night: while it runs a mode change asks first; yes ends it for this session and sends the mode. */
    @Test
    public void airconScreen_quietNightRunning_modeChangeAsksThenEndsIt() throws Exception {
        // Both flags are set. The wait goes on the running flag, the one that makes a mode change
        // ask first.
        airconBecomes("{'info':{'quietNightModeEnabled':true,'quietNightModeIsRunning':true}}", ac -> Boolean.TRUE.equals(ac.info.quietNightModeIsRunning));
        onScreen("FragmentAircon").findViewById(R.id.mode_heating).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the question raised by the mode change; its deleteYes button
        // answers yes.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.deleteYes).performClick();
        // Both the end of quiet night and the mode must appear; awaitRequest does not check their
        // order.
        awaitRequest("setAircon?json=", "\"quietNightModeIsRunning\":false");
        awaitRequest("setAircon?json=", "\"mode\":\"heat\"");
    }

    /** Zone temperature: a zone with a sensor steps its set temperature by one degree. */
    @Test
    public void zonesScreen_sensorZoneStepsItsTemperature() throws Exception {
        zoneView(zonesWithSensorInZone2(), R.id.touchAreaZonePlusButton, 2).performClick();
        // Zone 2's set temperature of 22 becomes 23 after one step.
        awaitRequest("setAircon?json=", "\"z02\"", "\"setTemp\":23");
    }

    /** MyZone: tapping a sensor zone's temperature makes it the MyZone. */
    @Test
    public void zonesScreen_tappedZoneTemperatureBecomesMyZone() throws Exception {
        // Zone 1 is MyZone, so the tap on zone 2 must send myZone 2.
        zoneView(zonesWithSensorInZone2(), R.id.measuredTemp, 2).performClick();
        awaitRequest("setAircon?json=", "\"myZone\":2");
    }

    /** Motion: the motion icon of a sensor zone turns its motion setting on. */
    @Test
    public void zonesScreen_motionIconTurnsMotionOn() throws Exception {
        // The icon must be visible on zone 2, which zonesWithSensorInZone2 gave motion 1.
        View motion = zoneView(zonesWithSensorInZone2(), R.id.motionsensor, 2);
        assertEquals(View.VISIBLE, motion.getVisibility());
        motion.performClick();
        awaitRequest("setAircon?json=", "\"z02\"", "\"motionConfig\":2");
    }

    /** Fresh air: with fresh air fitted and off, its switch on the zones screen turns it on. */
    @Test
    public void zonesScreen_freshAirSwitchTurnsItOn() throws Exception {
        // The wait compares the parsed enum, so the zones screen opens only once the store holds
        // off.
        airconBecomes("{'info':{'freshAirStatus':'off'}}", ac -> ac.info.freshAirStatus == com.renrilin.advantage.data.AirconData.FreshAirStatus.off);
        View freshAir = onScreen("FragmentZones").findViewById(R.id.btnFreshAir);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFreshAir).getVisibility());
        // The fresh air switch is worked through a down and an up, the same way as the power
        // control.
        freshAir.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        freshAir.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        awaitRequest("setAircon?json=", "\"freshAirStatus\":\"on\"");
    }

    /** The setup menu's zone setup button opens zone setup; with the activation expired it opens the activation screen instead. */
    @Test
    public void setupMenu_zoneSetupOpens_unlessActivationExpired() throws Exception {
        // With activationCodeStatus noCode from SYSTEM, the button leads to zone setup.
        onScreen("FragmentAirconsSetup").findViewById(R.id.buttonZoneSetup).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FragmentZoneSetup", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
        // Then expired is merged in and the setup menu is reopened, so the same button must now
        // lead to the activation screen.
        airconBecomes("{'info':{'activationCodeStatus':'expired'}}", ac -> ac.info.activationCodeStatus == com.renrilin.advantage.data.AirconData.ActivationCodeStatus.expired);
        onScreen("FragmentAirconsSetup").findViewById(R.id.buttonZoneSetup).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FragmentActivation", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
    }

    /** The plan "Morning" (p3, 7:00 to 9:00) held by the system with these further fields, opened from the programs list. */
    private void openHeldPlan(String fields) throws Exception {
        // 420 and 540 are minutes after midnight, 7 × 60 and 9 × 60. The fields are spliced in
        // before enabled, so a non-empty value must end with a comma.
        systemChanges("setByOthers", ("{'snapshots':{'p3':{'snapshotId':'p3','name':'Morning','startTime':420,'stopTime':540," + fields + "'enabled':true,'aircons':{}}}}").replace('\'', '"'));
        com.renrilin.advantage.StartedApp.await(() -> {
            synchronized (com.renrilin.advantage.jsondata.MasterStore.class) {
                // Waits until the store holds a plan at position 0, the row the list shows first.
                return com.renrilin.advantage.jsondata.MasterStore.getInstance().getSnapshotAtPosition(0) != null;
            }
        });
        androidx.recyclerview.widget.RecyclerView list = onScreen("FragmentPrograms").findViewById(R.id.my_program_recycler_view);
        list.getChildAt(0).findViewById(R.id.txtProgramName).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Edit: a plan the system holds opens at its times; renamed, it is saved under its own id with its days. */
    @Test
    public void programs_existingPlanIsEditedUnderItsId() throws Exception {
        // activeDays 4 is given here, so the save can be checked to keep it.
        openHeldPlan("'activeDays':4,");
        ((android.widget.EditText) main.findViewById(R.id.ProgramNameTxt)).setText("Early");
        // The first continue leaves the name and time screen for the days; the second continue
        // saves.
        main.findViewById(R.id.btnContinue).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnContinue).performClick();
        String sent = awaitRequest("setAirconSnapShot?json=", "\"p3\"", "\"Early\"");
        // Only the name changed, yet the saved plan must still carry its days 4 and its start 420.
        assertTrue(sent, sent.contains("\"activeDays\":4") && sent.contains("\"startTime\":420"));
        assertEquals("Early", new Gson().fromJson(system.systemJson(), MasterData.class).snapshots.get("p3").name); // the system keeps it
    }

    /** With two aircons the summary switches them all on, and a row's name opens that aircon. */
    @Test
    public void multipleAircons_allOnAndPickOne() throws Exception {
        systemChanges("setAircon", "{'ac2':{'info':{'uid':'ac2','name':'Upstairs','state':'off','mode':'heat','fan':'low','setTemp':20,'noOfZones':0}}}".replace('\'', '"'));
        systemChanges("setMySystem", "{\"noOfAircons\":2}");
        MasterData two = new Gson().fromJson(system.systemJson(), MasterData.class);
        two.wifiIpAddress = "127.0.0.1";
        main.useDevice(two);
        com.renrilin.advantage.StartedApp.await(() -> { // the next poll brings the second aircon
            synchronized (com.renrilin.advantage.jsondata.MasterStore.class) {
                return com.renrilin.advantage.jsondata.MasterStore.getInstance().masterData.aircons.size() == 2;
            }
        });
        View summary = onScreen("FragmentMultipleAircon");
        summary.findViewById(R.id.aircon_info_all_on).performClick();
        // The piece holds the JSON right after the aircon key, so it matches only when state is
        // the first field of info.
        awaitRequest("setAircon?json=", "\"ac1\":{\"info\":{\"state\":\"on\"");
        awaitRequest("setAircon?json=", "\"ac2\":{\"info\":{\"state\":\"on\"");
        androidx.recyclerview.widget.RecyclerView rows = summary.findViewById(R.id.recycler_view_aircons);
        // Row 1 is the second aircon, Upstairs, and its name is expected to open the aircon screen
        // for it.
        rows.getChildAt(1).findViewById(R.id.txtAirconNameButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FragmentAircon", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
        assertEquals("Upstairs", AirconFunctions.getAirconName());
    }

    /** The aircons summary shows its rows again when the app comes back from the background. */
    @Test
    public void multipleAircons_rowsShowAgainAfterResume() throws Exception {
        androidx.recyclerview.widget.RecyclerView rows = onScreen("FragmentMultipleAircon").findViewById(R.id.recycler_view_aircons);
        // rows is the list taken before the pause, so after pause and resume that same list must
        // show its one row, for ac1, again.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.getChildCount());
    }

    /** Edit: a plan the system holds without its days shows every day; a tap drops that day and saves the rest. */
    @Test
    public void programs_planWithoutDaysTakesADayTap() throws Exception {
        openHeldPlan("");
        main.findViewById(R.id.btnContinue).performClick(); // on to the days
        ShadowLooper.idleMainLooper();
        // A plan held without days shows all seven. Monday alone is 2 in the new-plan test, so
        // dropping Monday from 127 leaves 125.
        main.findViewById(R.id.btnMonday).performClick();
        main.findViewById(R.id.btnContinue).performClick();
        awaitRequest("setAirconSnapShot?json=", "\"p3\"", "\"activeDays\":125"); // every day but Monday
    }

    /** Zone percentages: a zone steps by 5 %, never above 100 %. */
    @Test
    public void zonesScreen_percentStepsByFiveUpTo100() throws Exception {
        View zones = onScreen("FragmentZones");
        zoneView(zones, R.id.touchAreaZonePlusButton, 1).performClick(); // already 100 %
        zoneView(zones, R.id.touchAreaZoneMinusButton, 1).performClick();
        // At 100 the plus step is refused, and one step down gives 100 - 5 = 95.
        awaitRequest("setAircon?json=", "\"z01\"", "\"value\":95");
        // No request may carry 105, so the plus at 100 sent nothing past the limit.
        for (String r : system.requests()) assertTrue(r, !r.contains("\"value\":105"));
    }

    /** With the aircon off, each tap of the timer adds half an hour to the count down to on; off clears it. */
    @Test
    public void airconScreen_onTimerCountsUpInHalfHoursAndClears() throws Exception {
        View screen = onScreen("FragmentAircon");
        screen.findViewById(R.id.buttonMyStartTimer).performClick();
        screen.findViewById(R.id.btnMyToggleTimer).performClick();
        // With SYSTEM's aircon off, the timer counts down to on and leaves the count down to off
        // at 0. The 60 is in minutes, two half hours, which the button shows as one hour.
        awaitRequest("setAircon?json=", "\"countDownToOn\":60", "\"countDownToOff\":0");
        assertEquals("ON in\n1 hour", ((android.widget.TextView) screen.findViewById(R.id.btnMyToggleTimer)).getText().toString());
        // While a count runs the start button is hidden; clearing the count shows it again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonMyStartTimer).getVisibility());
        screen.findViewById(R.id.buttonMyTimerOff).performClick();
        awaitRequest("setAircon?json=", "\"countDownToOn\":0");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonMyStartTimer).getVisibility());
    }

    /** On the zones screen: its timer button, which carries no zone number, sets the timer. */
    @Test
    public void zonesScreen_timerButtonSetsTheTimer() throws Exception {
        // This button carries no zone number, so it is found by id instead of through zoneView.
        onScreen("FragmentZones").findViewById(R.id.btnMyStartTimerZone10ePlus).performClick();
        awaitRequest("setAircon?json=", "\"countDownToOn\"");
    }

    @Test
    public void zonesScreen_closedZoneIsOpenedAtTheSystem() throws Exception {
        View zones = onScreen("FragmentZones");
        // Zone 2 starts closed in SYSTEM, so a tap on its button must send open.
        zoneView(zones, R.id.zoneButtonTouchArea, 2).performClick();
        awaitRequest("setAircon?json=", "\"z02\"", "\"state\":\"open\"");
    }

    /** The name typed on the rename screen is trimmed and sent when the screen is left. */
    @Test
    public void renameAircon_trimmedNameIsSentOnLeaving() throws Exception {
        ((android.widget.EditText) onScreen("FragmentRenameAircon").findViewById(R.id.edtAirconName)).setText("  Den ");
        // Leaving is what sends the name; the two spaces before it and the one after are trimmed,
        // leaving Den.
        main.findViewById(R.id.btnBack).performClick();
        ShadowLooper.idleMainLooper();
        awaitRequest("setAircon?json=", "\"name\":\"Den\"");
    }

    /** A zone picked on the zone setup screen is renamed at the system. */
    @Test
    public void zoneSetup_renamedZoneIsSent() throws Exception {
        // zone_2 is the row for z02; its button opens the editor where the name is typed.
        onScreen("FragmentZoneSetup").findViewById(R.id.zone_2).findViewById(R.id.zoneButton).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) main.findViewById(R.id.zoneNameEditView)).setText("Study");
        main.findViewById(R.id.btnSaveTop).performClick();
        ShadowLooper.idleMainLooper();
        awaitRequest("setAircon?json=", "\"z02\"", "\"name\":\"Study\"");
        // After saving, the app must be back on the zone setup screen.
        assertEquals("FragmentZoneSetup", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
    }

    /** MyAuto set points step by one within 16-32 and at least 2 apart; a step past a rule sends nothing. */
    @Test
    public void myAuto_setPointsStepWithinTheirRules() throws Exception {
        View screen = onScreen("FragmentSetupMyAuto");
        View cool = screen.findViewById(R.id.cool_to_range), heat = screen.findViewById(R.id.heat_to_range);
        cool.findViewById(R.id.touchAreaZoneMinusButton).performClick(); // 24/20 (defaults) -> 23/20
        // Both set points go in the same request, so the heat value of 20 is sent along with the
        // new cool value.
        awaitRequest("setAircon?json=", "\"myAutoCoolTargetTemp\":23", "\"myAutoHeatTargetTemp\":20");
        heat.findViewById(R.id.touchAreaZonePlusButton).performClick(); // 23/21
        heat.findViewById(R.id.touchAreaZonePlusButton).performClick(); // 23/22: too close, refused
        awaitRequest("setAircon?json=", "\"myAutoHeatTargetTemp\":21");
        // The pause gives a refused step time to have been sent, if it were going to be, before
        // the log is searched for 22.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        for (String r : system.requests()) assertTrue(r, !r.contains("\"myAutoHeatTargetTemp\":22"));
        // The shown heat stays 21, the last step that was accepted.
        assertEquals("21" + main.getString(R.string.setToTempUnitDegree),
                ((android.widget.TextView) heat.findViewById(R.id.zoneTemp)).getText().toString());
    }

    /** Back within a second of a refused step leaves for the setup screen; the rule's highlight is not reset on the screen left. */
    @Test
    public void myAuto_backRightAfterARefusedStepLeavesCleanly() {
        View screen = onScreen("FragmentSetupMyAuto");
        View heatPlus = screen.findViewById(R.id.heat_to_range).findViewById(R.id.touchAreaZonePlusButton);
        // Four clicks: 21 and 22 keep at least 2 below 24, while the third and fourth clicks would
        // each give 23, which is only 1 apart, so both are refused.
        for (int i = 0; i < 4; i++) heatPlus.performClick(); // 24/20 (defaults) -> 24/21, 24/22, then 24/23: too close, refused
        screen.findViewById(R.id.btnBack).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // past the highlight's one second
        // The back press must be honoured while the refused step's highlight is still pending.
        assertEquals("FragmentAdvancedSetup", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
    }

    /** The help tab opens the help page of the aircon screen last shown. */
    @Test
    public void helpTab_showsThePageOfTheLastAirconScreen() {
        // The zones screen is left as the last aircon screen shown, so the help tab should open
        // the zones page.
        onScreen("FragmentZones");
        main.findViewById(R.id.Help).performClick();
        ShadowLooper.idleMainLooper();
        android.webkit.WebView page = main.findViewById(R.id.help_webview);
        // getLastLoadedUrl gives the page the WebView was last asked to load.
        assertEquals("file:///android_asset/aircon_help_zones.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /** The loading screen's status info opens the help site's page named by the message handed on (help.site: the local stand-in page). */
    @Test
    public void statusInfo_opensTheHelpSitePageFromTheSetting() {
        // The property is cleared in finally, so no later test sees it even when an assertion
        // fails.
        System.setProperty("help.site", "file:///android_asset/help-site/");
        try {
            // The message handed on is index.html, so the loaded URL is help.site followed by that
            // name.
            com.renrilin.advantage.AppUtils.showMainMessageAction(main, "FragmentLoading", 0, "index.html");
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.status_info).performClick();
            ShadowLooper.idleMainLooper();
            android.webkit.WebView page = main.findViewById(R.id.help_webview);
            assertEquals("file:///android_asset/help-site/index.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
            // The back button must be shown along with the help page.
            assertEquals(View.VISIBLE, main.findViewById(R.id.back_button).getVisibility());
        } finally {
            System.clearProperty("help.site");
        }
    }

    /** New: a plan made while the aircon runs is saved with its days and a summary naming its open zones, and the system keeps it. */
    @Test
    public void programs_newPlanIsSavedWithItsDays() throws Exception {
        // The aircon is turned on first, so the new plan's summary records the running state.
        airconBecomes("{'info':{'state':'on'}}", ac -> ac.info.state == com.renrilin.advantage.libraryairconlightjson.OnOffState.on);
        androidx.recyclerview.widget.RecyclerView list = onScreen("FragmentPrograms").findViewById(R.id.my_program_recycler_view);
        list.getChildAt(0).findViewById(R.id.txtProgramName).performClick(); // an empty slot
        // The dialog offered for the empty slot has an add button that starts a new plan.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnContinue).performClick(); // the set-time screen, on to the days
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnMonday).performClick();
        main.findViewById(R.id.btnContinue).performClick();
        // No plan is held, so the new one takes id p1 and the name Plan 1.
        String sent = awaitRequest("setAirconSnapShot?json=", "\"p1\"", "\"Plan 1\"");
        // Monday alone gives activeDays 2.
        assertTrue(sent, sent.contains("\"activeDays\":2") && sent.contains("\"enabled\":true")); // a new plan is enabled
        com.renrilin.advantage.data.Snapshot held = new Gson().fromJson(system.systemJson(), MasterData.class).snapshots.get("p1");
        // The summary is built from the aircon's name, its state on, mode cool, fan low and set
        // temperature 22, followed by each open zone with its value. Here that is Living at 100;
        // Bed is closed and left out.
        assertEquals("Home: on, cool, fan low, 22\u00B0, zones: Living 100%", held.summary);
        // After saving, the app returns to the programs list.
        assertEquals("FragmentPrograms", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
    }
}
