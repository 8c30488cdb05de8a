package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renrilin.advantage.jsondata.MasterStore;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.AirconSystemStandIn;

/** Issue 5, jobs 1-2: a phone finds the system on the LAN, the user picks it, and its state is polled. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLinkJobsTest {
    private static final String SYSTEM = ("{'system':{'name':'Beach House','mid':'m42','sysType':'MyAir5','myAppRev':'15.1530',"
            + "'hasAircons':true,'drawLightsTab':false,'drawThingsTab':false,'hasThings':false,'noOfAircons':1},"
            + "'aircons':{'ac1':{'info':{'name':'AIRCON','state':'off','mode':'cool','fan':'low','setTemp':24,'noOfZones':1},"
            + "'zones':{'z01':{'name':'LIVING','state':'open','value':100,'number':1}}}}}").replace('\'', '"');

    private AirconSystemStandIn system;
    private ActivityController<ActivityMain> controller;

    @Before
    public void startPhoneWithSystemOnLan() throws Exception {
        system = new AirconSystemStandIn(0, SYSTEM);
        system.pointAppHere();
        MasterStore.commsState.set(MasterStore.COMMS_STATE_SEARCHING); // as at a process start
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
    }

    @After
    public void close() throws Exception {
        controller.close();
        system.close();
    }

    /** Runs the main looper until [done] holds, for at most 30 s. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.getAsBoolean());
    }

    private void pickFoundSystem() throws InterruptedException {
        await("the search lists the system", () -> "FragmentMultipleSystems".equals(NetworkAwareActivity.Companion.getStatusText().get()));
        View slot = controller.get().getWindow().getDecorView().findViewWithTag(1);
        slot.performClick();
        await("the aircon screen opens", () -> "FragmentAircon".equals(NetworkAwareActivity.Companion.getStatusText().get()));
    }

    @Test
    public void searchFindsTheSystem_pickingItOpensItsScreenAndStoresIt() throws Exception {
        pickFoundSystem();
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
                return Float.valueOf(19f).equals(MasterStore.getInstance().masterData.aircons.get("ac1").info.setTemp);
            }
        });
    }
}
