/*
 * Each test runs in TabletApp with a system reported as the tablet's engine reports it. That
 * system is named Home, has mid A1B2C3 and has one paired phone. The test then opens the Settings
 * page from the Apps tab. systemReports feeds the same data to DataRepository, MasterStore and the
 * SystemListener, in that order. It first waits out work already queued on the engine's executor,
 * so older data cannot overwrite this. The helpers idle the main looper after clicks, look up
 * views in the resumed fragment of a given type across nested fragment managers, and poll with
 * waitFor. Messages sent to the system are checked through TabletApp.toCb().
 */
package com.renrilin.advantage;

import static com.renrilin.advantage.TabletApp.toCb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.aircon.ViewPowerToggleButton;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.google.gson.Gson;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.systemlistener.SystemListener;
import com.renrilin.advantage.uart.DataRepository;

/**
 * The settings a new user reaches on the wall tablet from the main screen: the Apps tab, its Settings page,
 * then one button a job. Writes to the system leave as the companion service app's MESSAGE_TO_CB broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabletApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the tablet's singletons stay out of phone tests
public class TabletSettingsJobsTest {
    /**
     * A new activity is built for each test in openSettingsPage.
     */
    private ActivityMain main;

    @Before
    public void openSettingsPage() throws Exception {
        // The LAN address is set before the activity is built, so it starts with an address.
        System.setProperty("aircon.lan.address", "127.0.0.1");
        // The application is obtained first so that it exists before systemReports reads Koin
        // components and the repository.
        RuntimeEnvironment.getApplication();
        // An empty string adds no top-level parts beyond the system.
        systemReports("");
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        click(R.id.tab_apps);
        click(R.id.myview_settings);
    }

    /** The system as the wall tablet's engine reports it, with one paired phone and [more] top-level parts. */
    private static void systemReports(String more) {
        // This JSON fixes values the tests check: one phone id for the remote-access list, the
        // name Home for the rename screen, and mid A1B2C3 for the RF pairing message.
        MasterData system = new Gson().fromJson("{\"system\":{\"name\":\"Home\",\"sysType\":\"MyAir5\",\"rid\":\"tsp-1\",\"mid\":\"A1B2C3\",\"myAppRev\":\"15.883\","
                + "\"deviceIdsV2\":{\"phone-abcdef123\":\"tok\"},\"deviceIds\":[\"phone-abcdef123\"],"
                + "\"deviceNames\":{\"phone-abcdef123\":\"Kitchen\"}}" + more + "}", MasterData.class);
        // Waiting on the future of an empty task holds this thread until that task has run on the
        // executor.
        try { // a copy of the data from before, still queued on the engine's executor, would land after this one
            KoinJavaComponent.<java.util.concurrent.ExecutorService>get(java.util.concurrent.ExecutorService.class).submit(() -> { }).get();
        } catch (Exception e) {
            // An interrupt or execution failure fails the test here, with its cause kept.
            throw new AssertionError(e);
        }
        // The class's monitor is taken around the update, the same kind of lock the tests take on
        // MasterStore.class when they read or change its data.
        synchronized (DataRepository.class) { // where the engine keeps it, which it hands on to the screens
            DataRepository.getMasterData(RuntimeEnvironment.getApplication()).update(system, null);
        }
        synchronized (MasterStore.class) {
            MasterStore.getInstance().updateLocalStoreAndBroadcast(RuntimeEnvironment.getApplication(), system, false);
        }
        // The listener is told last, after both stores already hold the new system.
        KoinJavaComponent.<SystemListener>get(SystemListener.class).onMasterDataReceived(system);
    }

    /**
     * Five rounds of a 20 ms real sleep and a 100 ms looper advance give about 100 ms of wall time
     * and 500 ms of looper time.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private void click(int id) throws InterruptedException {
        // Idling after the click lets any fragment change it triggers run before the next lookup.
        main.findViewById(id).performClick();
        idle();
    }

    /** The view [id] of the fragment now showing, in the apps tab pager or in the main screen. */
    private <T extends View> T shown(Class<? extends Fragment> screen, int id) {
        // The search covers child fragments too, because pages sit inside the apps tab's pager.
        // Only a resumed fragment with a view counts, which skips stale instances of the same
        // type.
        for (Fragment f : all(main.getSupportFragmentManager().getFragments())) {
            if (screen.isInstance(f) && f.isResumed() && f.getView() != null) return f.getView().findViewById(id);
        }
        // When no resumed instance is found, the test fails with the screen's name.
        throw new AssertionError(screen.getSimpleName() + " is not showing");
    }

    /**
     * Pre-order walk: each fragment comes first, then all of its children, recursively.
     */
    private static List<Fragment> all(List<Fragment> fragments) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : fragments) {
            out.add(f);
            out.addAll(all(f.getChildFragmentManager().getFragments()));
        }
        return out;
    }

    private void waitFor(Supplier<Boolean> done) throws InterruptedException {
        // Up to 100 idle calls: about 10 s of real time and 50 s of looper time before the final
        // assert.
        for (int i = 0; i < 100 && !done.get(); i++) idle();
        assertTrue(done.get());
    }

    /** The value [query] reads once, as the app's single-value reads get it. */
    private Object valueOf(com.google.firebase.database.Query query) throws InterruptedException {
        // Only one callback is expected. A path with no data gives null, so waitFor fails instead
        // of returning.
        AtomicReference<Object> value = new AtomicReference<>();
        query.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { value.set(s.getValue()); }
            @Override public void onCancelled(com.google.firebase.database.DatabaseError e) { }
        });
        waitFor(() -> value.get() != null);
        return value.get();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void remoteAccess_offClearsPairedDevices_onAgainEnablesIt() throws Exception {
        click(R.id.btnRemoteAccess);
        RecyclerView list = shown(RemoteAccessFragment.class, R.id.recycler_view_device_list);
        // One row, for the single phone listed in systemReports.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ViewPowerToggleButton toggle = shown(RemoteAccessFragment.class, R.id.btnToggleRemoteAccess);
        assertEquals(ViewPowerToggleButton.STATE_ON, toggle.getState());

        // The toggle is sent an ACTION_UP directly, at (10, 10) inside the view, which is the
        // event it switches on.
        toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Turning remote access off first asks for confirmation in a dialog, and the delete button
        // confirms it.
        dialog.findViewById(R.id.btnDelete).performClick();
        idle();
        SharedPreferencesStore prefs = KoinJavaComponent.get(SharedPreferencesStore.class);
        assertFalse(prefs.isRemoteEnabled());
        assertEquals(0, list.getAdapter().getItemCount());
        // Switching off must also send a system update with an empty deviceIds list.
        assertTrue(toCb().stream().anyMatch(m -> m.startsWith("setMySystem?json={\"deviceIds\" : []")));

        // Switching back on needs no dialog: the same touch event is enough.
        toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertTrue(prefs.isRemoteEnabled());
    }

    @Test
    public void remoteAccessLog_fiveTapsOnLogsShowTheLinksLog() throws Exception {
        click(R.id.btnRemoteAccess);
        // The five taps are made without idling in between, and only then is the looper run.
        for (int i = 0; i < 5; i++) shown(RemoteAccessFragment.class, R.id.btnLogs).performClick();
        idle();
        TextView log = shown(RemoteAccessLogFragment.class, R.id.logs);
        // The log page may fill in later, so the test polls for its text.
        waitFor(() -> text(log).contains("Connection state: "));
    }

    @Test
    public void membership_newUserIsNotAMember_redeemCodeIsRefused() throws Exception {
        String tspId = StartedApp.signedIn(); // the code goes to the membership server with this tablet's id
        click(R.id.btnIntegration);
        EditText code = shown(IntegrationFragment.class, R.id.pairCode);
        TextView status = shown(IntegrationFragment.class, R.id.info_status_text);
        // The code field shows only once the membership check has finished.
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        // A user who is not a member gets no tick.
        assertEquals(View.GONE, shown(IntegrationFragment.class, R.id.membership_tick).getVisibility());

        code.setText("ABC123");
        shown(IntegrationFragment.class, R.id.sendCode).performClick();
        waitFor(() -> !text(status).isEmpty());
        assertEquals("Invalid code", text(status)); // the server's refusal
        // The request body must carry this tablet's id.
        assertTrue(standin.CloudStandIn.lastBodies.get("pairTspWithCode").contains(tspId));
        // A refused code must not show the membership tick.
        assertEquals(View.GONE, shown(IntegrationFragment.class, R.id.membership_tick).getVisibility());
    }

    @Test
    public void googleHome_generatesLinkingPinStoredForThisSystem() throws Exception {
        String tspId = StartedApp.signedIn(); // the wall tablet's remote id, which its engine puts in the system's data
        // The pin is stored under the system's rid, so the test waits until the engine's data
        // carries the signed-in id.
        waitFor(() -> { synchronized (MasterStore.class) { return tspId.equals(MasterStore.getInstance().masterData.system.rid); } });
        click(R.id.btnGoogleHome);
        TextView pin = shown(AccountLinkingFragment.class, R.id.tvAccountLinkingGeneratedCode);
        shown(AccountLinkingFragment.class, R.id.btnGenerate).performClick();
        // The pattern accepts exactly four digits starting with 1, so 1000 to 1999.
        waitFor(() -> text(pin).matches("1\\d{3}"));
        // The pins node, at the generated code, must hold this system's id.
        assertEquals(tspId, valueOf(FirebaseDatabase.getInstance("https://pins-database.example/").getReference("pins/" + text(pin) + "/tspId")));
    }

    @Test
    public void googleHome_aCodeAnotherSystemStillHoldsIsNotTakenOver() throws Exception {
        java.util.Map<String, Object> pins = new java.util.HashMap<>(); // every one of the 1000 codes is held by another system, none expired
        // Every code from 1000 to 1999 has the current time as its timestamp, so none is old
        // enough to be taken over.
        for (int code = 1000; code < 2000; code++) pins.put(String.valueOf(code), java.util.Map.of("tspId", "tsp-other", "timestamp", System.currentTimeMillis()));
        // setValue replaces the whole pins node with these 1000 entries.
        FirebaseDatabase.getInstance("https://pins-database.example/").getReference("pins").setValue(pins);
        try {
            click(R.id.btnGoogleHome);
            TextView pin = shown(AccountLinkingFragment.class, R.id.tvAccountLinkingGeneratedCode);
            shown(AccountLinkingFragment.class, R.id.btnGenerate).performClick();
            waitFor(() -> text(pin).startsWith("Unable to generate code"));
            // All 1000 entries must still belong to the other system after the failed attempt.
            Object held = valueOf(FirebaseDatabase.getInstance("https://pins-database.example/").getReference("pins").orderByChild("tspId").equalTo("tsp-other"));
            assertEquals(1000, ((java.util.Map<?, ?>) held).size());
        } finally {
            // The node is removed even when an assertion fails, so later pin generation does not
            // find every code taken.
            FirebaseDatabase.getInstance("https://pins-database.example/").getReference("pins").removeValue();
        }
    }

    @Test
    public void garagePin_fourDigitsGoToTheSystem_shorterIsRefused() throws Exception {
        click(R.id.btnGaragePin);
        EditText pin = shown(GarageDoorPinFragment.class, R.id.editPin);
        // Two digits must be refused: a dialog shows and no message with the pin key is sent.
        pin.setText("12");
        shown(GarageDoorPinFragment.class, R.id.btnSave).performClick();
        idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(toCb().stream().anyMatch(m -> m.contains("garageDoorSecurityPin")));

        // The dialog is dismissed before a valid four-digit pin is tried.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        pin.setText("4321");
        shown(GarageDoorPinFragment.class, R.id.btnSave).performClick();
        // The pin is sent inside a setMySystem message as a JSON string field.
        waitFor(() -> toCb().stream().anyMatch(m -> m.startsWith("setMySystem") && m.contains("\"garageDoorSecurityPin\":\"4321\"")));
    }

    @Test
    public void renameDevice_nameIsKeptAsThisDevicesName() throws Exception {
        click(R.id.btnRenameDevice);
        EditText name = shown(RenameDeviceFragment.class, R.id.edtDeviceName);
        name.setText("Hall tablet");
        // The name is expected to be stored once the page is left through Back, with no separate
        // save.
        shown(RenameDeviceFragment.class, R.id.btnBack).performClick();
        idle();
        assertEquals("Hall tablet", AirconFunctions.Companion.getDeviceName(main));
    }

    @Test
    public void renameSystem_newNameGoesToTheSystem() throws Exception {
        click(R.id.btnRenameSystem);
        EditText name = shown(FragmentRenameSystem.class, R.id.edtSystemName);
        // The field starts with the name from systemReports.
        assertEquals("Home", text(name));
        name.setText("Beach house");
        // Leaving the rename page for Settings is what sends the new name.
        click(R.id.myview_settings);
        waitFor(() -> toCb().stream().anyMatch(m -> m.startsWith("setMySystem") && m.contains("Beach house")));
    }

    @Test
    public void infoAndLogs_showSystemInfo_emailSendsIt() throws Exception {
        click(R.id.btnAdvancedInfo);
        assertFalse(text(shown(AdvancedInfoFragment.class, R.id.txtDesc1)).isEmpty());
        shown(AdvancedInfoFragment.class, R.id.emailUsButton).performClick();
        // The email button starts a chooser, and the mail intent itself is its EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Remote access logs"));

        // The test returns to Settings through the Apps tab before opening the analytics log.
        click(R.id.tab_apps);
        click(R.id.myview_settings);
        click(R.id.btnAnalyticsLog);
        shown(AnalyticsLogFragment.class, R.id.emailButton).performClick();
        mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Analytics Logs"));
    }

    @Test
    public void lockRegistration_pageShowsWithItsHelp() throws Exception {
        String page = "file:///android_asset/lock-registration/index.html"; // the registration page's local stand-in
        // The property is set before the click, so the page loads this URL when it opens.
        System.setProperty("lock.registration.url", page);
        click(R.id.btnLockSetup);
        assertEquals(View.VISIBLE, shown(LockSetupFragment.class, R.id.layout_lock_webview).getVisibility());
        assertEquals(page, shadowOf((android.webkit.WebView) shown(LockSetupFragment.class, R.id.lock_webview)).getLastLoadedUrl());
        shown(LockSetupFragment.class, R.id.btnHelp).performClick();
        assertEquals(View.VISIBLE, shown(LockSetupFragment.class, R.id.layout_help_webview).getVisibility());
        // Help replaces the registration view: the help view shows and the lock view hides.
        assertEquals(View.GONE, shown(LockSetupFragment.class, R.id.layout_lock_webview).getVisibility());
    }

    @Test
    public void rfPairing_garageControllerPairingCommandGoesToTheSystem() throws Exception {
        click(R.id.btnRfSetup);
        // Three clicks in order: open the garage section, choose controller pairing, then send.
        shown(RfSetupFragment.class, R.id.buttonMyGarageSetup).performClick();
        shown(RfSetupFragment.class, R.id.pairmyGController).performClick();
        shown(RfSetupFragment.class, R.id.sendMyGCPairingCommand).performClick();
        idle();
        assertEquals("Command sent", text(shown(RfSetupFragment.class, R.id.info_status_text)));
        // The pairing message must carry the system's mid from systemReports.
        assertTrue(toCb().stream().anyMatch(m -> m.startsWith("setRFPairing?json=") && m.contains("A1B2C3")));
    }

    @Test
    public void rfUnpair_garageSensorUnpairedFromItsControllerRowReachesTheEngine() throws Exception {
        // The report is repeated with one garage controller 0D4E5F and one thing 0D4E5F01 in group
        // m1, so the controller row shows door 1 as paired.
        systemReports(",\"myGarageRFControllers\":{\"garageControllers\":{\"0D4E5F\":{\"uid\":\"0D4E5F\"}},\"garageControllersOrder\":[\"0D4E5F\"]},"
                + "\"myThings\":{\"groups\":{\"m1\":{\"id\":\"m1\",\"name\":\"Garage\",\"buttonType\":\"upDown\",\"thingsOrder\":[\"0D4E5F01\"]}},\"groupsOrder\":[\"m1\"],"
                + "\"things\":{\"0D4E5F01\":{\"id\":\"0D4E5F01\",\"name\":\"Garage\",\"buttonType\":\"upDown\",\"value\":0}}}");
        click(R.id.btnRfSetup);
        shown(RfSetupFragment.class, R.id.buttonMyGarageSetup).performClick();
        idle();
        RecyclerView rows = shown(RfSetupFragment.class, R.id.recyclerViewMyGC);
        // One row, for the one controller in the report.
        waitFor(() -> rows.getChildCount() == 1);
        View unpair = rows.getChildAt(0).findViewById(R.id.unpairDoor1);
        assertEquals(View.VISIBLE, unpair.getVisibility()); // door 1 is paired: the system has its thing
        unpair.performClick();
        shown(RfSetupFragment.class, R.id.sendMyGS1UnPairCommand).performClick();
        // The unpair command is sent only after the delete confirmation in the dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        assertEquals("Command sent", text(shown(RfSetupFragment.class, R.id.info_status_text)));
        // JZ55 to controller D4E5F: unpair (04) the garage door sensor (80) on door 1
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                "0801D4E5F2604800100000000".equals(i.getStringExtra(com.renrilin.advantage.libraryairconlightjson.SecureCommsActions.CAN_TO_CB))));
    }
}
