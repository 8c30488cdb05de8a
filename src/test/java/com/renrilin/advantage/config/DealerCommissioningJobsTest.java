/*
 * Robolectric tests run ActivityMain as the wall tablet against a local aircon system and a local
 * dealer API, and walk the tech setup screens that open from the aircon setup screen's dealer
 * button. Before each test MasterStore is cleared and both services are started. The system then
 * reaches the app either as control-board frames, for installWizard tests, or as JSON handed to
 * the engine and the main screen. The test then waits for the loading fragment to go. Screens are
 * chained by clicking and calling next, which builds whatever activity the last screen started.
 * sent searches both the system's requests and the messages the tablet hands to its board, and
 * awaitSent polls it.
 */
package com.renrilin.advantage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.aircon.AirconScreenJobsTest;
import com.google.gson.Gson;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.uart.WallTabletEngineTest;
import com.renrilin.advantage.myair5.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.AirconSystemStandIn;
import standin.DealerApiStandIn;

/** On the wall tablet (the dealer's setup button is only there): the dealer gate, and the install wizard from its launch screen to the system. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = WallTabletEngineTest.WallTablet.class) // started as the wall tablet
public class DealerCommissioningJobsTest {
    private AirconSystemStandIn system;
    private DealerApiStandIn dealers;
    private ActivityController<ActivityMain> main;
    /**
     * Must be public for JUnit; setUp reads the running test's name from it to choose how the
     * system is fed.
     */
    @org.junit.Rule
    public org.junit.rules.TestName test = new org.junit.rules.TestName();

    @Before
    public void openMainScreenOnTheSystem() throws Exception {
        // Cleared under the MasterStore.class lock, so data left by earlier tests in the same JVM
        // does not reach this one.
        synchronized (MasterStore.class) { MasterStore.getInstance().clearInstance(); } // a new process: an empty store
        system = new AirconSystemStandIn(0, AirconScreenJobsTest.SYSTEM);
        system.pointAppHere();
        dealers = new DealerApiStandIn();
        // Dealer PIN 4321 with phone 0255500162 and a one-byte logo. The wizard enters 4321 and
        // expects this phone in setMySystem.
        dealers.addDealer("4321", "0255500162", new byte[] {1});
        dealers.pointAppHere();
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        // Only tests whose names start with installWizard take the system from board frames; every
        // other test gets it through handOnSystem.
        if (test.getMethodName().startsWith("installWizard")) { // the tablet fed only by its control board's frames
            WallTabletEngineTest.fromBoard("0703123450609320200000000"); // JZ17: board 12345, firmware 9.50, type 2
            WallTabletEngineTest.fromBoard("0703123450501010230000000"); // JZ15: on, cool, medium fan, 24.0
            WallTabletEngineTest.fromBoard("0703123450100020000000000"); // JZ7: 2 zones, no constants
            WallTabletEngineTest.fromBoard("07031234503" + "0101322D2C0000"); // JZ11: zone 1 open at 50%
            WallTabletEngineTest.fromBoard("07031234503" + "0201322D2C0000"); // JZ11: zone 2 open at 50%
        } else {
            handOnSystem();
        }
        // Up to 200 rounds of a looper idle plus a 50 ms sleep, ending as soon as the fragment's
        // tag is no longer FragmentLoading. The loop does not fail if the loading screen stays.
        for (int i = 0; i < 200 && "FragmentLoading".equals(main.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag()); i++) {
            ShadowLooper.idleMainLooper(); // the main screen leaves the loading screen once the system's data has come
            Thread.sleep(50);
        }
    }

    /** The system as the wall tablet's engine holds it, which it hands on to the screens beside the system's polls. */
    private static void engineHolds(MasterData system) {
        // The update is made under the DataRepository.class lock, with null as its second
        // argument.
        synchronized (com.renrilin.advantage.uart.DataRepository.class) {
            com.renrilin.advantage.uart.DataRepository.getMasterData(RuntimeEnvironment.getApplication()).update(system, null);
        }
    }

    @After
    public void close() throws Exception {
        main.close();
        system.close();
        dealers.close();
    }

    /** The dealer setup button of the aircon setup screen: the intent it opens the password screen with. */
    private Intent techSetupIntent() {
        // Opens the aircons setup fragment and clicks the dealer button. Robolectric records the
        // started intent rather than showing the activity, so the caller builds the screen from
        // the returned intent.
        main.get().showFragment("FragmentAirconsSetup", 0);
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.buttonTechSetup).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Confirms the dealer button leads to the password gate before any test uses its intent.
        assertEquals(ActivityTSPassword.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen [from] went on to. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes and returns the oldest intent this activity started, so
        // each call consumes one intent. The class is loaded by name and built with that same
        // intent, so extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void dealerGate_noFiveLetterEntryOpensTheWizard() {
        ActivityTSPassword gate = Robolectric.buildActivity(ActivityTSPassword.class, techSetupIntent()).setup().get();
        EditText password = gate.findViewById(R.id.dealerPassword);
        // A number, all zeros and a word are each entered; the field is expected empty after every
        // setText.
        for (String entry : new String[] {"12345", "00000", "admin"}) {
            password.setText(entry);
            assertEquals("", password.getText().toString());
        }
        // No screen was started by any entry.
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    /** The wizard's launch screen, opened with the data the setup button hands the gate. */
    private Activity launchScreen() {
        // Keeps the extras the dealer button put on the intent but retargets it to
        // ActivityTSLaunch, so the password gate is not passed through.
        Intent intent = techSetupIntent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ActivityTSLaunch.class));
        return Robolectric.buildActivity(ActivityTSLaunch.class, intent).setup().get();
    }

    /** Waits up to 20 s for a request to the system holding every piece. */
    private void awaitSent(String... pieces) throws InterruptedException {
        // The main looper is idled between checks so main-thread work that sends requests can run.
        // The final assertTrue names the missing pieces on failure.
        for (int i = 0; i < 400 && !sent(pieces); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(String.join(", ", pieces), sent(pieces));
    }

    /** On the tablet fed only by its board, the wizard runs to the sender with no constant zone, then with one. */
    @Test
    public void installWizard_fromLaunchToSender_sendsTheNewZonesToTheSystem() throws Exception {
        // Both runs share one main activity and one system, so the second run's requests join the
        // first run's. awaitSent matches any recorded request.
        runWizard(0);
        runWizard(1);
    }

    private void runWizard(int constants) throws Exception {
        // Each run starts from a new launch screen built from a fresh dealer-button intent.
        Activity screen = launchScreen();
        screen.findViewById(R.id.buttonRunWizard).performClick();
        screen = next(screen);
        assertTrue(screen instanceof ActivityTSNumZones);
        screen.findViewById(R.id.button2Zones).performClick();
        screen.findViewById(R.id.buttonDoneNext).performClick();
        screen = next(screen);
        // Both names go through one screen: Done is clicked after each name on the same activity,
        // and next is called only after the second name.
        for (String name : new String[] {"Lounge", "Study"}) {
            ((EditText) screen.findViewById(R.id.tsZoneName)).setText(name);
            screen.findViewById(R.id.buttonDoneNext).performClick();
        }
        screen = next(screen);
        assertTrue(screen instanceof ActivityTSNumConstants);
        // The argument picks the 0-constants or the 1-constant button; no other count is handled.
        screen.findViewById(constants == 0 ? R.id.button0Constants : R.id.button1Constants).performClick();
        screen.findViewById(R.id.buttonDoneNext).performClick();
        screen = next(screen);
        // With one constant an extra screen follows, where button2Zones picks zone 2, Study, as
        // the constant.
        if (constants == 1) {
            screen.findViewById(R.id.button2Zones).performClick(); // Study, on the constant zones screen
            screen.findViewById(R.id.buttonDoneNext).performClick();
            screen = next(screen);
        }
        assertTrue(screen instanceof ActivityTSDealerPIN); // the dealer's PIN brings the dealer's phone from the dealer API
        ((EditText) screen.findViewById(R.id.dealerPIN)).setText("4321");
        View spinner = screen.findViewById(R.id.logoImageProgressBar);
        // Waits, up to 400 rounds of 25 ms, until the spinner has been seen visible at least once
        // and is then gone. If it never shows, all 400 rounds run.
        for (int i = 0, shown = 0; i < 400 && (shown == 0 || spinner.getVisibility() != View.GONE); i++) {
            Thread.sleep(25); // the logo loads once the dealer's info has come
            ShadowLooper.idleMainLooper();
            if (spinner.getVisibility() == View.VISIBLE) shown++;
        }
        screen.findViewById(R.id.buttonDoneNext).performClick();
        screen = next(screen);
        assertTrue(screen instanceof ActivityTSSender);
        // constant1 is expected as 2 times constants: 0 with no constant zone, and 2 when Study,
        // zone 2, is the constant.
        awaitSent("setAircon?json=", "\"noOfZones\":2", "\"noOfConstants\":" + constants, "\"constant1\":" + 2 * constants);
        awaitSent("setAircon?json=", "\"name\":\"Lounge\"", "\"name\":\"Study\"");
        // The logo PIN entered and the phone registered for that PIN both go to the system in
        // setMySystem.
        awaitSent("setMySystem?json=", "\"logoPIN\":\"4321\"", "\"dealerPhoneNumber\":\"0255500162\"");
    }

    /** Balancing raises zone 1's minimum damper by a 5 % step and sends it. */
    @Test
    public void zoneBalancing_raisedMinimumIsSent() throws Exception {
        Activity screen = launchScreen();
        screen.findViewById(R.id.buttonAdvanced).performClick();
        screen = next(screen);
        screen.findViewById(R.id.buttonBalanceZones).performClick();
        screen = next(screen);
        screen.findViewById(R.id.buttonMoreMin).performClick();
        screen.findViewById(R.id.buttonDoneNext).performClick();
        // Done on the balancing screen leads to the sender, which sends the new minimum.
        assertTrue(next(screen) instanceof ActivityTSSender);
        awaitSent("setAircon?json=", "\"z01\":{\"maxDamper\":80,\"minDamper\":25");
    }

    /** An activation code entered twice is sent to the system, which answers (its stand-in refuses). */
    @Test
    public void activationCode_enteredTwiceIsSent() throws Exception {
        Activity screen = launchScreen();
        screen.findViewById(R.id.buttonAdvanced).performClick();
        screen = next(screen);
        screen.findViewById(R.id.buttonActivationCode).performClick();
        screen = next(screen);
        ((EditText) screen.findViewById(R.id.activationCode)).setText("4821");
        // next follows straight after the text is set with no click, so entering the code alone
        // starts the repeat screen.
        screen = next(screen);
        ((EditText) screen.findViewById(R.id.activationCode)).setText("4821");
        screen.findViewById(R.id.buttonCodesMatch).performClick();
        assertTrue(next(screen) instanceof ActivityTSSender);
        // Only the setActivation request holding the code is checked; the system's answer is not.
        awaitSent("setActivation?json=", "4821");
    }

    /** Fitting fresh air sends its state (fitted, off) to the system. */
    @Test
    public void freshAir_fittedStateIsSent() throws Exception {
        Activity screen = launchScreen();
        screen.findViewById(R.id.buttonAdvanced).performClick();
        screen = next(screen);
        screen.findViewById(R.id.buttonFreshAir).performClick();
        screen = next(screen);
        screen.findViewById(R.id.buttonFreshAirEnable).performClick();
        screen.findViewById(R.id.buttonDoneNext).performClick();
        assertTrue(next(screen) instanceof ActivityTSSender);
        // The enable button marks fresh air fitted, and its state is sent as off.
        awaitSent("setAircon?json=", "\"freshAirStatus\":\"off\"");
    }

    /** On an expired system setup opens the unlock screen; the code goes to the system, which refuses it, so the lock holds. */
    @Test
    public void expiredSystem_unlockCodeIsSentAndTheRefusalKeepsTheLock() throws Exception {
        // The system reports its activation expired (as its own state changes), then the app shows it.
        new java.net.URL("http://127.0.0.1:" + System.getProperty("myair.api.port")
                + "/setAircon?json=%7B%22ac1%22:%7B%22info%22:%7B%22activationCodeStatus%22:%22expired%22%7D%7D%7D").openStream().close();
        // Built from the system's JSON after the expiry change, so the chosen device carries the
        // expired status.
        MasterData expired = new Gson().fromJson(system.systemJson(), MasterData.class);
        expired.wifiIpAddress = "127.0.0.1";
        main.get().useDevice(expired);
        // Two rounds: the first enters the code and waits for setActivation, and the second
        // reopens zone setup. In both rounds FragmentActivation must be shown, so after the
        // refusal the lock still holds.
        for (int attempt = 0; attempt < 2; attempt++) {
            main.get().showFragment("FragmentAirconsSetup", 0);
            ShadowLooper.idleMainLooper();
            main.get().findViewById(R.id.buttonZoneSetup).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("FragmentActivation", main.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
            if (attempt == 0) {
                ((EditText) main.get().findViewById(R.id.editActivation)).setText("1234");
                main.get().findViewById(R.id.imgSaveBtn).performClick();
                awaitSent("setActivation?json=", "\"unlockCode\":\"1234\"", "unlock");
                // Leaves 1.5 s for a poll of the system after its answer, so the second round sees
                // the system's state after the refusal.
                Thread.sleep(1500); // a poll of the system after its answer
            }
        }
    }

    /** The advanced setup menu opens rename aircon, MyAuto and the sunset location, and each one's Back (the location's Cancel) returns to it. */
    @Test
    public void advancedSetup_opensTheScreensThatReturnToIt() {
        // Each row pairs the button that opens a screen with the button that returns from it, in
        // the same order as tags.
        int[][] buttons = {{R.id.btnRenameAircon, R.id.btnBack}, {R.id.btnMyAutoSetup, R.id.btnBack}, {R.id.btnSunsetLocation, R.id.btnCancel}};
        String[] tags = {"FragmentRenameAircon", "FragmentSetupMyAuto", "FragmentSetLocation"};
        main.get().showFragment("FragmentAdvancedSetup", 0);
        for (int i = 0; i < tags.length; i++) {
            main.get().findViewById(buttons[i][0]).performClick();
            ShadowLooper.idleMainLooper();
            androidx.fragment.app.Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            assertEquals(tags[i], shown.getTag());
            // The returning button is looked up inside the shown fragment's own view, not the
            // activity.
            shown.requireView().findViewById(buttons[i][1]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("FragmentAdvancedSetup", main.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getTag());
        }
    }

    /** The system changes its own state (as a request to it does), and the app takes the system up. */
    private void systemChanges(String request, String json) throws Exception {
        // The JSON is URL-encoded and sent to the port held in the myair.api.port system property.
        // handOnSystem then passes the changed system to the engine and the main screen.
        new java.net.URL("http://127.0.0.1:" + System.getProperty("myair.api.port") + "/" + request + "?json="
                + java.net.URLEncoder.encode(json, "UTF-8")).openStream().close();
        handOnSystem();
    }

    /** The system's state as it stands now, held by the engine and picked on the main screen. */
    private void handOnSystem() {
        // The JSON is read fresh on every call, so it includes changes made earlier through
        // systemChanges.
        MasterData now = new Gson().fromJson(system.systemJson(), MasterData.class);
        now.wifiIpAddress = "127.0.0.1";
        // The engine gets the system first, then the main screen picks it.
        engineHolds(now);
        main.get().useDevice(now);
    }

    /** Sensor diagnostics: each sensor zone of the system is shown with its state; other zones stay hidden. */
    @Test
    public void sensorDiagnostics_showsEachSensorZonesState() throws Exception {
        // Gives zone 1 type 1 and rssi 40, which the screen shows as a sensor zone reading Sensor
        // OK.
        systemChanges("setAircon", "{\"ac1\":{\"zones\":{\"z01\":{\"type\":1,\"rssi\":40}}}}");
        Activity screen = launchScreen();
        screen.findViewById(R.id.buttonAdvanced).performClick();
        screen = next(screen);
        screen.findViewById(R.id.buttonTemperatureSensors).performClick();
        screen = next(screen);
        TextView zone1 = screen.findViewById(R.id.button1Zone);
        assertEquals(View.VISIBLE, zone1.getVisibility());
        assertEquals("1 : Living\nSensor OK", zone1.getText().toString());
        // Zone 2 is expected INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.button2Zones).getVisibility());
    }

    /** VAMS detection mode: the chosen mode is kept for the engine. Its menu button shows only in the VAMS product, so the screen opens with the menu's data. */
    @Test
    public void vamsDetectionMode_chosenModeIsKept() throws Exception {
        // The dealer-button intent is retargeted to the detection mode screen, as for the launch
        // screen.
        Intent intent = techSetupIntent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ActivityTSVamsDetectionMode.class));
        Activity screen = Robolectric.buildActivity(ActivityTSVamsDetectionMode.class, intent).setup().get();
        screen.findViewById(R.id.buttonDetectionMode2).performClick();
        screen.findViewById(R.id.buttonDoneNext).performClick();
        // Both the in-memory vamsDetectionMode and the stored operation mode must read 2 after
        // Done.
        assertEquals(2, com.renrilin.advantage.uart.UartHelper.vamsDetectionMode.get());
        assertEquals(2, SharedPreferencesStore.Companion.getVamsOperationMode(screen));
        assertTrue(next(screen) instanceof ActivityTSAdvancedMenu);
    }

    /** White-glove reset: offered at launch for a flagged dealer's system; it clears the notice count. */
    @Test
    public void whiteGloveReset_clearsTheNotice() throws Exception {
        systemChanges("setMySystem", "{\"logoPIN\":\"3478\"}"); // a dealer flagged for white-glove setup
        Activity screen = launchScreen();
        // The white-glove button shows at launch once the system carries that logoPIN.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnWhiteGloveSetup).getVisibility());
        screen.findViewById(R.id.btnWhiteGloveSetup).performClick();
        screen = next(screen);
        screen.findViewById(R.id.buttonClearWhiteGlove).performClick();
        // After clearing, the stored notice count reads 3.
        assertEquals(3, SharedPreferencesStore.Companion.getWhiteGloveNoticeCount(screen));
        assertTrue(next(screen) instanceof ActivityTSLaunch);
    }

    /** The in-app dealer phone screen (only its tag leads there), after things setup: the number is sent for the things dealer. */
    @Test
    public void dealerPhoneFragment_thingsDealerPhoneIsSent() throws Exception {
        main.get().showFragment("FragmentThingsSetup", 0);
        // Opened by its tag over the things setup fragment shown just before.
        AppUtils.showMainMessage(main.get(), "FragmentTechSetupDealerPhone", 0);
        ShadowLooper.idleMainLooper();
        ((EditText) main.get().findViewById(R.id.dealerPhoneNumber)).setText("0255500199");
        main.get().findViewById(R.id.buttonDoneNext).performClick();
        awaitSent("setMySystem?json=", "\"myPlaceDealerPhoneNumber\":\"0255500199\"");
    }

    /** The in-app activation code screen (only its tag leads there): a code entered twice is sent as the new code. */
    @Test
    public void activationCodeFragment_codeEnteredTwiceIsSent() throws Exception {
        AppUtils.showMainMessage(main.get(), "FragmentTechSetupActivationCode", 0);
        ShadowLooper.idleMainLooper();
        EditText code = main.get().findViewById(R.id.activationCode);
        code.setText("5937");
        // Both the entry and its repeat go into the same field before the match button is clicked.
        code.setText("5937");
        main.get().findViewById(R.id.buttonCodesMatch).performClick();
        // The request carries the code as unlockCode together with setNewCode.
        awaitSent("setActivation?json=", "\"unlockCode\":\"5937\"", "setNewCode");
    }

    /** The in-app dim offset screen (only its tag leads there): plus raises the first light's offset and sends it. */
    @Test
    public void dimOffsetFragment_plusRaisesTheLightsOffset() throws Exception {
        // Adds light l1 with dimOffset 3, so one press of plus is expected to send 4.
        systemChanges("setLight", "{\"id\":\"l1\",\"name\":\"Hall\",\"state\":\"on\",\"value\":50,\"dimOffset\":3}");
        AppUtils.showMainMessage(main.get(), "FragmentTechSetupDMDimOffset", 0);
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.button_plus).performClick();
        awaitSent("setLightDimOffset?json=", "\"id\":\"l1\"", "\"dimOffset\":4");
    }

    /**
     * The system's requests are copied into a new list, so adding the board messages leaves the
     * system's own list unchanged.
     */
    private boolean sent(String... pieces) {
        java.util.List<String> got = new java.util.ArrayList<>(system.requests());
        got.addAll(com.renrilin.advantage.TabletApp.toCb()); // the wall tablet also hands each change to its control board
        for (String r : got) {
            boolean all = true;
            // &= goes on over every piece; a single missing piece makes the request fail to match.
            for (String p : pieces) all &= r.contains(p);
            if (all) return true;
        }
        return false;
    }
}
