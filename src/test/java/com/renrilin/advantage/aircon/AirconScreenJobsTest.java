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

/** Jobs 7, 9 and 11: the aircon, zones and programs screens, opened from the main screen, send what they change to the system. */
@RunWith(RobolectricTestRunner.class)
public class AirconScreenJobsTest {
    public static final String SYSTEM = ("{'system':{'name':'Home','rid':'r1','sysType':'MyAir5','noOfAircons':1,'myAppRev':'15.1530'},"
            + "'aircons':{'ac1':{'info':{'uid':'ac1','name':'Home','state':'off','mode':'cool','fan':'low','setTemp':22,"
            + "'myZone':0,'noOfZones':2,'noOfConstants':0,'unitType':17,'activationCodeStatus':'noCode'},"
            + "'zones':{'z01':{'number':1,'name':'Living','state':'open','value':100,'type':0},"
            + "'z02':{'number':2,'name':'Bed','state':'close','value':50,'type':0}}}}}").replace('\'', '"');

    private AirconSystemStandIn system;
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
        main.useDevice(chosen);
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
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (String r : system.requests()) {
                boolean all = true;
                for (String p : pieces) all &= r.contains(p);
                if (all) return r;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no request with " + String.join(", ", pieces) + " in " + system.requests());
    }

    /** Opens the screen [tag] as the tab bar does; its view. */
    private View onScreen(String tag) {
        main.showFragment(tag, 0);
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** The view [id] of zone [number]: the zone rows tag their views with the zone number. */
    private static View zoneView(View view, int id, int number) {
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
        power.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        power.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        awaitRequest("setAircon?json=", "\"ac1\"", "\"state\":\"on\"");

        main.findViewById(R.id.mode_heating).performClick();
        awaitRequest("setAircon?json=", "\"mode\":\"heat\"");
        assertTrue(AirconFunctions.isAirconOn());
    }

    /** The system changes its own state: a set request straight to it, as its own panel would. */
    private void systemChanges(String request, String json) throws Exception {
        new java.net.URL("http://127.0.0.1:" + System.getProperty("myair.api.port") + "/" + request + "?json="
                + java.net.URLEncoder.encode(json, "UTF-8")).openStream().close();
    }

    /** Job 10: with two aircons the summary switches them all on, and a row's name opens that aircon. */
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
        awaitRequest("setAircon?json=", "\"ac1\":{\"info\":{\"state\":\"on\"");
        awaitRequest("setAircon?json=", "\"ac2\":{\"info\":{\"state\":\"on\"");
        androidx.recyclerview.widget.RecyclerView rows = summary.findViewById(R.id.recycler_view_aircons);
        rows.getChildAt(1).findViewById(R.id.txtAirconNameButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FragmentAircon", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
        assertEquals("Upstairs", AirconFunctions.getAirconName());
    }

    /** Zone percentages: a zone steps by 5 %, never above 100 %. */
    @Test
    public void zonesScreen_percentStepsByFiveUpTo100() throws Exception {
        View zones = onScreen("FragmentZones");
        zoneView(zones, R.id.touchAreaZonePlusButton, 1).performClick(); // already 100 %
        zoneView(zones, R.id.touchAreaZoneMinusButton, 1).performClick();
        awaitRequest("setAircon?json=", "\"z01\"", "\"value\":95");
        for (String r : system.requests()) assertTrue(r, !r.contains("\"value\":105"));
    }

    /** Job 8: with the aircon off, each tap of the timer adds half an hour to the count down to on; off clears it. */
    @Test
    public void airconScreen_onTimerCountsUpInHalfHoursAndClears() throws Exception {
        View screen = onScreen("FragmentAircon");
        screen.findViewById(R.id.buttonMyStartTimer).performClick();
        screen.findViewById(R.id.btnMyToggleTimer).performClick();
        awaitRequest("setAircon?json=", "\"countDownToOn\":60", "\"countDownToOff\":0");
        assertEquals("ON in\n1 hour", ((android.widget.TextView) screen.findViewById(R.id.btnMyToggleTimer)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonMyStartTimer).getVisibility());
        screen.findViewById(R.id.buttonMyTimerOff).performClick();
        awaitRequest("setAircon?json=", "\"countDownToOn\":0");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonMyStartTimer).getVisibility());
    }

    @Test
    public void zonesScreen_closedZoneIsOpenedAtTheSystem() throws Exception {
        View zones = onScreen("FragmentZones");
        zoneView(zones, R.id.zoneButtonTouchArea, 2).performClick();
        awaitRequest("setAircon?json=", "\"z02\"", "\"state\":\"open\"");
    }

    /** Job 12: the name typed on the rename screen is trimmed and sent when the screen is left. */
    @Test
    public void renameAircon_trimmedNameIsSentOnLeaving() throws Exception {
        ((android.widget.EditText) onScreen("FragmentRenameAircon").findViewById(R.id.edtAirconName)).setText("  Den ");
        main.findViewById(R.id.btnBack).performClick();
        ShadowLooper.idleMainLooper();
        awaitRequest("setAircon?json=", "\"name\":\"Den\"");
    }

    /** Job 13: a zone picked on the zone setup screen is renamed at the system. */
    @Test
    public void zoneSetup_renamedZoneIsSent() throws Exception {
        onScreen("FragmentZoneSetup").findViewById(R.id.zone_2).findViewById(R.id.zoneButton).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) main.findViewById(R.id.zoneNameEditView)).setText("Study");
        main.findViewById(R.id.btnSaveTop).performClick();
        ShadowLooper.idleMainLooper();
        awaitRequest("setAircon?json=", "\"z02\"", "\"name\":\"Study\"");
        assertEquals("FragmentZoneSetup", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
    }

    /** Job 15: MyAuto set points step by one within 16-32 and at least 2 apart; a step past a rule sends nothing. */
    @Test
    public void myAuto_setPointsStepWithinTheirRules() throws Exception {
        View screen = onScreen("FragmentSetupMyAuto");
        View cool = screen.findViewById(R.id.cool_to_range), heat = screen.findViewById(R.id.heat_to_range);
        cool.findViewById(R.id.touchAreaZoneMinusButton).performClick(); // 24/20 (defaults) -> 23/20
        awaitRequest("setAircon?json=", "\"myAutoCoolTargetTemp\":23", "\"myAutoHeatTargetTemp\":20");
        heat.findViewById(R.id.touchAreaZonePlusButton).performClick(); // 23/21
        heat.findViewById(R.id.touchAreaZonePlusButton).performClick(); // 23/22: too close, refused
        awaitRequest("setAircon?json=", "\"myAutoHeatTargetTemp\":21");
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        for (String r : system.requests()) assertTrue(r, !r.contains("\"myAutoHeatTargetTemp\":22"));
        assertEquals("21" + main.getString(R.string.setToTempUnitDegree),
                ((android.widget.TextView) heat.findViewById(R.id.zoneTemp)).getText().toString());
    }

    /** Job 17: the help tab opens the help page of the aircon screen last shown. */
    @Test
    public void helpTab_showsThePageOfTheLastAirconScreen() {
        onScreen("FragmentZones");
        main.findViewById(R.id.Help).performClick();
        ShadowLooper.idleMainLooper();
        android.webkit.WebView page = main.findViewById(R.id.help_webview);
        assertEquals("file:///android_asset/aircon_help_zones.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /** Job 17: the loading screen's status info opens the help site's page named by the message handed on (help.site: the local stand-in page). */
    @Test
    public void statusInfo_opensTheHelpSitePageFromTheSetting() {
        System.setProperty("help.site", "file:///android_asset/help-site/");
        try {
            com.renrilin.advantage.AppUtils.showMainMessageAction(main, "FragmentLoading", 0, "index.html");
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.status_info).performClick();
            ShadowLooper.idleMainLooper();
            android.webkit.WebView page = main.findViewById(R.id.help_webview);
            assertEquals("file:///android_asset/help-site/index.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
            assertEquals(View.VISIBLE, main.findViewById(R.id.back_button).getVisibility());
        } finally {
            System.clearProperty("help.site");
        }
    }

    @Test
    public void programs_newPlanIsSavedWithItsDays() throws Exception {
        androidx.recyclerview.widget.RecyclerView list = onScreen("FragmentPrograms").findViewById(R.id.my_program_recycler_view);
        list.getChildAt(0).findViewById(R.id.txtProgramName).performClick(); // an empty slot
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnContinue).performClick(); // the set-time screen, on to the days
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnMonday).performClick();
        main.findViewById(R.id.btnContinue).performClick();
        String sent = awaitRequest("setAirconSnapShot?json=", "\"p1\"", "\"Plan 1\"");
        assertTrue(sent, sent.contains("\"activeDays\":2"));
        assertEquals("FragmentPrograms", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
    }
}
