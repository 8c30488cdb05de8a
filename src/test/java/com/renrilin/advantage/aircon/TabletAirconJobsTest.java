/*
 * Robolectric tests run ActivityMain as the wall tablet application against a local aircon system
 * reached over HTTP, and drive the zone setup screen. Before each test the system is built from
 * AirconScreenJobsTest.SYSTEM with a mid, a V10 control box, a paired sensor on Living and a
 * garage thing added. The app is pointed at the system, the device is chosen, and the test waits
 * until MasterStore holds both the V10 box and the garage. Each test then clicks through
 * fragments, idling the main looper after every click so posted work runs. It then polls the
 * system's recorded requests with awaitRequest, or reads back the system's JSON.
 */
package com.renrilin.advantage.aircon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.AirconSystemStandIn;

/** On the wall tablet, where sensor pairing and zone grouping are offered: a zone's sensor paired and unpaired, a zone grouped; the garage button's product gate. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.renrilin.advantage.uart.WallTabletEngineTest.WallTablet.class)
public class TabletAirconJobsTest {
    /** A V10 control box (the system's own), zone 1's sensor paired, a garage door among the things. */
    private static final String SYSTEM = AirconScreenJobsTest.SYSTEM
            .replace("\"myAppRev\":\"15.1530\"", "\"myAppRev\":\"15.1530\",\"mid\":\"ac1\"")
            .replace("\"myZone\":0", "\"cbFWRevMajor\":10,\"myZone\":0")
            .replace("\"name\":\"Living\"", "\"name\":\"Living\",\"SensorUid\":\"A1B2C3\"")
            .replaceFirst("}$", (",'myThings':{'groups':{'m1':{'id':'m1','name':'Garage','buttonType':'upDown','thingsOrder':['g1']}},"
                    + "'groupsOrder':['m1'],'things':{'g1':{'id':'g1','name':'Garage','buttonType':'upDown','channelDipState':10,'value':0}}}}")
                    .replace('\'', '"'));

    /**
     * Created fresh before each test and closed after it. It holds the current system JSON and the
     * requests it has received.
     */
    private AirconSystemStandIn system;
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void openMainScreenOnTheSystem() throws Exception {
        system = new AirconSystemStandIn(0, SYSTEM);
        system.pointAppHere();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        // The chosen device is parsed from the system's own JSON, so its ids match the data the
        // system serves. wifiIpAddress is set to loopback so the device's address is the local
        // system.
        MasterData chosen = new Gson().fromJson(system.systemJson(), MasterData.class);
        chosen.wifiIpAddress = "127.0.0.1";
        main.useDevice(chosen);
        // The check takes the MasterStore.class lock, the same monitor DealerCommissioningJobsTest
        // takes to clear the store.
        StartedApp.await(() -> { // the system's data has come: its control box and its garage
            synchronized (MasterStore.class) {
                // Both conditions must hold: the V10 check rests on the cbFWRevMajor 10 added to
                // SYSTEM, and g1 is the garage thing added under myThings.
                return AirconFunctions.Companion.isCbFirmwareV10OrLater()
                        && "g1".equals(MasterStore.getInstance().dataStorage.thingStore.getFirstGarageItemIdFromTheItemList());
            }
        });
    }

    @After
    public void close() throws Exception {
        controller.close();
        system.close();
    }

    /** Waits up to 20 s for a request to the system holding every piece. */
    private void awaitRequest(String... pieces) throws InterruptedException {
        // A request matches only if it alone holds every piece; pieces spread over different
        // requests do not count. For example, ("setZoneSensor?json=", "\"z02\"") is not met by a
        // setZoneSensor request that names only z01.
        StartedApp.await(() -> system.requests().stream().anyMatch(r -> {
            for (String p : pieces) if (!r.contains(p)) return false;
            return true;
        }));
    }

    /** The zone setup screen, zone [number] picked: its pair / forget button. */
    private TextView pairButtonOfZone(int number) {
        // The looper is idled after showing the fragment and again after the zone click, so the
        // views exist before findViewById looks for them.
        main.showFragment("FragmentZoneSetup", 0);
        ShadowLooper.idleMainLooper();
        // Only 1 maps to zone_1; any other number picks zone_2.
        main.findViewById(number == 1 ? R.id.zone_1 : R.id.zone_2).findViewById(R.id.zoneButton).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.zoneSensorPairButton);
    }

    @Test
    public void zoneSetup_pairSensor_boxIsToldThenTheReportedSensorIsSent() throws Exception {
        TextView pair = pairButtonOfZone(2);
        assertEquals("Pair sensor", pair.getText().toString());
        pair.performClick();
        // The pairing request must name both the mid ac1 added to SYSTEM and zone 2's id z02.
        awaitRequest("setCB10ZonePairing?json=", "\"ac1\"", "\"z02\"");
        // The broadcast carries the same airconUid, ac1, as the system's mid.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.renrilin.advantage.zoneSensorPairingMessageReceived")
                .putExtra("airconUid", "ac1").putExtra("sensorUid", "D4E5F6").putExtra("sensorMajorRev", 2)); // the box reports the sensor pressed
        ShadowLooper.idleMainLooper();
        // After the broadcast the screen sends setZoneSensor for z02 with the reported uid D4E5F6.
        // The button and status text then show the paired state.
        awaitRequest("setZoneSensor?json=", "\"z02\"", "\"SensorUid\":\"D4E5F6\"");
        assertEquals("Forget sensor", pair.getText().toString());
        assertEquals("Sensor paired", ((TextView) main.findViewById(R.id.txtPairingStatus)).getText().toString());
    }

    @Test
    public void zoneSetup_unpairSensor_confirmedForgetSendsNoSensor() throws Exception {
        // Zone 1 starts on Forget because SYSTEM gives Living the SensorUid A1B2C3.
        TextView forget = pairButtonOfZone(1);
        assertEquals("Forget sensor", forget.getText().toString());
        forget.performClick();
        ShadowLooper.idleMainLooper();
        // Forgetting asks first; only the Yes button of the newest dialog lets the request go out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmationButtonYes).performClick();
        ShadowLooper.idleMainLooper();
        // Unpairing sends the SensorUid 000000, not an empty value, and the button returns to
        // Pair.
        awaitRequest("setZoneSensor?json=", "\"z01\"", "\"SensorUid\":\"000000\"");
        assertEquals("Pair sensor", forget.getText().toString());
    }

    /** Zone 2 set to follow zone 1 (the grouping list, then yes) is sent as setZoneGroup. */
    @Test
    public void zoneSetup_grouping_zoneFollowsTheChosenZone() throws Exception {
        pairButtonOfZone(2); // the zone setup screen, zone 2 picked
        main.findViewById(R.id.zoneJoiningButton).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog choose = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 in the grouping list is the zone the assertion below expects as following 1.
        choose.getListView().performItemClick(null, 0, 0); // Living
        choose.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRequest("setZoneGroup?json=", "\"followers\":[\"z02\"]", "\"following\":1");
        // The system's JSON is parsed back to show that it stored following 1 for z02 in aircon
        // ac1.
        assertEquals((Integer) 1, new Gson().fromJson(system.systemJson(), MasterData.class).aircons.get("ac1").zones.get("z02").following); // the system keeps it
    }

    /** The garage button is a feature of the anywAiR product only: on this one it stays hidden, garage and V10 box or not. */
    @Test
    public void garageButton_gatedByProduct_hiddenOnThisProduct() {
        main.showFragment("FragmentAircon", 0);
        ShadowLooper.idleMainLooper();
        // The V10 check passes while the layout stays GONE, so the button's visibility does not
        // follow firmware alone.
        assertTrue(AirconFunctions.isMasterCbFirmwareV10OrLater());
        assertEquals(View.GONE, main.findViewById(R.id.garage_door_button_layout).getVisibility());
    }
}
