package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.AirconSystemStandIn;

/** A phone finds the system on the LAN, the user picks it, and its state is polled; an older unit it can't run is met with the screen that says so. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLinkJobsTest {
    /**
     * Written with single quotes for readability; replace turns them into the double quotes JSON
     * needs.
     */
    private static final String SYSTEM = ("{'system':{'name':'Beach House','mid':'m42','sysType':'MyAir5','myAppRev':'15.1530',"
            + "'hasAircons':true,'drawLightsTab':false,'drawThingsTab':false,'hasThings':false,'noOfAircons':1},"
            + "'aircons':{'ac1':{'info':{'name':'AIRCON','state':'off','mode':'cool','fan':'low','setTemp':24,'noOfZones':1},"
            + "'zones':{'z01':{'name':'LIVING','state':'open','value':100,'number':1}}}}}").replace('\'', '"');

    private AirconSystemStandIn system;
    private ActivityController<ActivityMain> controller;

    /** An older unit's reply to getSystemData, its system of [type]. */
    private static final String XML_UNIT = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><iZS10.3><request>getSystemData</request>"
            + "<authenticated>1</authenticated><mac>00:1e:c0:01:02:03</mac><system><type>%d</type></system></iZS10.3>";

    private void startPhoneWithSystemOnLan(String system) throws Exception {
        this.system = new AirconSystemStandIn(0, system);
        this.system.pointAppHere();
        // Marking the store invalid under its class lock, with comms set to searching, makes the
        // new activity search the LAN instead of using data left from an earlier test.
        MasterStore.commsState.set(MasterStore.COMMS_STATE_SEARCHING); // as at a process start: no system's data yet
        synchronized (MasterStore.class) {
            MasterStore.getInstance().isValid = false;
        }
        // setup takes the activity through create, start and resume, which starts the search.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
    }

    @After
    public void close() throws Exception {
        if (controller != null) controller.close(); // stops the search's probes
        MasterStore.commsState.set(MasterStore.COMMS_STATE_HTTP_CHOSEN); // and ends its passes, as a chosen system does
        await("the search ends", () -> !RunnableFindLocalSystems.Companion.isRunning().get());
        if (system != null) system.close();
    }

    /** Runs the main looper until [done] holds, for at most 30 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Checks up to 300 times at 100 ms intervals, about 30 s, idling the main looper each time
        // so the work that background threads post to the UI runs.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.getAsBoolean());
    }

    private void pickFoundSystem() throws Exception {
        startPhoneWithSystemOnLan(SYSTEM);
        // The status text holds the name of the fragment on screen, so the test waits on screen
        // changes by name.
        await("the search lists the system", () -> "FragmentMultipleSystems".equals(NetworkAwareActivity.Companion.getStatusText().get()));
        // The first listed system is the view tagged with the Integer 1.
        View slot = controller.get().getWindow().getDecorView().findViewWithTag(1);
        slot.performClick();
        await("the aircon screen opens", () -> "FragmentAircon".equals(NetworkAwareActivity.Companion.getStatusText().get()));
    }

    @Test
    public void searchFindsTheSystem_pickingItOpensItsScreenAndStoresIt() throws Exception {
        pickFoundSystem();
        // The comms state reads 1 once a system has been picked.
        assertEquals(1, MasterStore.commsState.get());
        assertTrue(system.requests().contains("getSystemData"));
        assertEquals("127.0.0.1", StoredSystems.Companion.getInstance(controller.get()).getSystemsCopy().get("m42").getIp());
    }

    @Test
    public void polling_aChangeMadeAtTheSystemReachesTheStore() throws Exception {
        pickFoundSystem();
        // Another controller (the wall tablet's own screen) changes the set temperature.
        String change = URLEncoder.encode("{\"ac1\":{\"info\":{\"setTemp\":19}}}", "UTF-8");
        try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("myair.api.port") + "/setAircon?json=" + change).openStream()) {
            in.readAllBytes();
        }
        await("the polled state carries 19", () -> {
            synchronized (MasterStore.class) {
                // Comparing from the boxed constant gives false, not an exception, while setTemp
                // is still null. The read holds the store's class lock.
                return Float.valueOf(19f).equals(MasterStore.getInstance().masterData.aircons.get("ac1").info.setTemp);
            }
        });
    }

    /** An older unit of type 10 (a Zone10 system) is found: the incompatible screen names the app for it. */
    @Test
    public void xmlUnitOfType10_incompatibleScreenNamesTheZone10App() throws Exception {
        startPhoneWithSystemOnLan(String.format(XML_UNIT, 10));
        await("the incompatible screen shows", () -> "FragmentInCompatible".equals(NetworkAwareActivity.Companion.getStatusText().get()));
        // The expected text is the app's own resource string formatted with zone10, so a change in
        // wording doesn't break the check.
        assertEquals(controller.get().getString(R.string.incompatInstructionString, "zone10"),
                ((TextView) controller.get().findViewById(R.id.tvWrongAppPromptString)).getText().toString());
    }

    /** An older unit of type 13 needs its wall screen updated first: the update screen shows code AA78. */
    @Test
    public void xmlUnitOfType13_wallScreenUpdateScreenShowsAA78() throws Exception {
        startPhoneWithSystemOnLan(String.format(XML_UNIT, 13));
        await("the wall screen update screen shows", () -> "FragmentUpdateWallScreen".equals(NetworkAwareActivity.Companion.getStatusText().get()));
        // The code is read from the update screen's code field.
        assertEquals("AA78", ((TextView) controller.get().findViewById(R.id.preloading_message_aa_code_string)).getText().toString());
    }
}
