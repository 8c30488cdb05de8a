/*
 * Tests doorbell jobs on a phone through the DoorbellService and BriririoRepository singletons
 * that Koin provides. PhoneApp starts CloudStandIn before the application's own start; setUp then
 * makes a VendorCloudStandIn, points the briririo.baseUrl property at it, restarts the
 * SessionManager against it, fetches the Koin singletons and clears the TUTKGlobalAPIs call log.
 * Tests drive state by pushing into subjects (MyView data, sign-in state) and poll their results
 * with waitFor, which also runs queued main-looper work. startSdkWithSavedTicket stores a
 * certificate valid for one hour and calls initDoorbell; tearDown clears the property and stops
 * the vendor cloud.
 */
package com.renrilin.advantage.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.briririo.encrypt.EncryptUtil;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.TestMyApp;
import com.renrilin.advantage.doorbell.models.BriririoCertificate;
import com.renrilin.advantage.data.MyView;
import com.renrilin.advantage.doorbell.models.CameraData;
import com.renrilin.advantage.doorbell.models.CameraDetail;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.doorbell.models.RegisterCameraData;
import com.tutk.IOTC.TUTKGlobalAPIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.firebase.AuthState;
import app.firebase.RemoteIdService;

import app.session.SessionManager;
import io.reactivex.observers.TestObserver;
import standin.CloudStandIn;
import vendorcloud.VendorCloudStandIn;

/** Doorbell jobs as MyApp's Koin module joins them, against the vendor-cloud and TUTK stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DoorbellJobsTest.PhoneApp.class)
public class DoorbellJobsTest {
    /** The program started on a phone whose cloud backend is the stand-in. */
    public static class PhoneApp extends TestMyApp {
        @Override
        public void onCreate() {
            // CloudStandIn is started before super.onCreate so the application's start already
            // finds it; onCreate cannot throw a checked IOException, so it is wrapped.
            try {
                CloudStandIn.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /**
     * A new vendor cloud is made for each test in setUp and stopped in tearDown.
     */
    private VendorCloudStandIn cloud;
    private DoorbellService service;
    private BriririoRepository repository;

    @Before
    public void setUp() throws Exception {
        cloud = new VendorCloudStandIn();
        // The base URL is set before the session restart on the next line, so that restart uses
        // the address of this test's cloud.
        System.setProperty("briririo.baseUrl", cloud.baseUrl());
        // MyApp started the SDK session before the stand-in existed: start it again against it.
        SessionManager.getInstance().init2(RuntimeEnvironment.getApplication());
        service = KoinJavaComponent.get(DoorbellService.class);
        repository = KoinJavaComponent.get(BriririoRepository.class);
        // The call log is shared static state; clearing it here means each test sees only the TUTK
        // calls it caused.
        TUTKGlobalAPIs.calls.clear();
    }

    /** The SDK starts as at the program's start when a saved camera ticket is still valid. */
    private void startSdkWithSavedTicket() {
        SharedPreferencesStore prefs = KoinJavaComponent.get(SharedPreferencesStore.class);
        // The expiry is in epoch seconds: now divided by 1000 plus 3600, one hour ahead, so the
        // saved ticket counts as still valid when initDoorbell reads it.
        prefs.setBriririoCertificate(new BriririoCertificate("ticket-1", System.currentTimeMillis() / 1000 + 3600));
        service.initDoorbell(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("briririo.baseUrl");
        cloud.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 rounds of 50 ms, about 15 s, idling the main looper each round so posted
        // work runs; on timeout it returns silently and the caller's next assertion reports the
        // failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void cameraList_phoneListsTheTabletsCamerasOnlyWhileSignedIn() throws Exception {
        MyView view = new MyView();
        view.cameras = Collections.singletonList(new CameraDetail("CAM1", "Front"));
        // The MyView data is pushed into MasterStore's subject while holding the MasterStore class
        // lock.
        synchronized (MasterStore.class) {
            MasterStore.getInstance().getDataMyViewBehaviorSubject().onNext(view);
        }
        waitFor(() -> repository.getInitialisedSubject().getValue());
        // Once initialised, the list stays empty while no user is signed in, even though MyView
        // names a camera.
        assertTrue(repository.getCameraModelsSubject().getValue().isEmpty());

        RemoteIdService remoteId = KoinJavaComponent.get(RemoteIdService.class);
        // Signing in makes the repository list the camera from MyView; signing out at 358 empties
        // the list again.
        remoteId.getStateSubject().onNext(new AuthState.LoggedIn("u1", "tsp1"));
        waitFor(() -> repository.getCameraModelsSubject().getValue().size() == 1);
        assertEquals("Front", repository.getCameraModelsSubject().getValue().get(0).getName());

        remoteId.getStateSubject().onNext(AuthState.LoggedOut.INSTANCE);
        waitFor(() -> repository.getCameraModelsSubject().getValue().isEmpty());
        assertTrue(repository.getCameraModelsSubject().getValue().isEmpty());
    }

    @Test
    public void addCameraByQrCode_bindResultRegistersTheJoinedCamera() throws Exception {
        startSdkWithSavedTicket();
        // Subscribed before the QR flow starts, so a registration emitted during the flow is
        // recorded.
        TestObserver<RegisterCameraData> registered = service.getCameraRegistrySubject().test();
        TestObserver<Bitmap> qr = service.getQrCode("Home", "secret").test();
        waitFor(() -> qr.valueCount() > 0);
        // The QR bitmap produced for the given Wi-Fi name and password is 480 pixels wide.
        assertEquals(480, qr.values().get(0).getWidth());

        // The camera scans the code and joins; the 5 s bind poll finds it and registers it.
        cloud.cameraJoins(cloud.lastBindSession, "CAM1", "010501");
        waitFor(() -> registered.valueCount() > 0);
        // The registered camera carries the device id that joined the bind session.
        assertEquals("CAM1", registered.values().get(0).getDeviceModel().deviceId);
    }

    @Test
    public void startSdk_savedTicketMakesTheSdkReadyButItsLicenceKeyIsMissing() {
        // Subscribed before the start so the readiness value initDoorbell emits is captured.
        TestObserver<Boolean> ready = service.frameworkInitialised().test();
        startSdkWithSavedTicket();

        ready.assertValue(true);
        // The P2P SDK's start stops at its licence key, which comes from the missing native library.
        assertThrows(UnsatisfiedLinkError.class, () -> EncryptUtil.getTTKey(RuntimeEnvironment.getApplication()));
        // No TUTK call was recorded, so the P2P start never got past the licence key.
        assertTrue(TUTKGlobalAPIs.calls.isEmpty());
    }

    @Test
    public void motionSensitivity_connectStopsAtTheMissingLicenceKeyWithoutSending() throws Exception {
        startSdkWithSavedTicket();
        // Cleared after the SDK start so only calls made by the connect attempt are counted.
        TUTKGlobalAPIs.calls.clear();
        repository.addController(new CameraData("Front", null, "CAM2", "pw", "010891", "1.0.0", "owner"));
        // startLiveView selects CAM2, which lets findSelectedController return the controller just
        // added for it.
        repository.startLiveView("CAM2");
        BriririoController controller = repository.findSelectedController();
        assertNotNull(controller);

        controller.connectToCamera();
        // Each connect try begins behind the licence key, which comes from the missing native library.
        assertNull(repository.setSensitivity(50).blockingGet());
        assertFalse(controller.setEventFilter((short) 1).blockingGet());
        // Neither a session id was requested nor an IO control sent, so nothing reached the
        // camera.
        assertFalse(TUTKGlobalAPIs.calls.contains("IOTC_Get_SessionID"));
        assertFalse(TUTKGlobalAPIs.calls.stream().anyMatch(c -> c.startsWith("avSendIOCtrl")));
    }

    @Test
    public void activityDoorBell_notificationExtrasOpenLiveViewOnceSdkIsReady() throws Exception {
        // These extras describe the camera the activity opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDoorBell.class)
                .putExtra("deviceId", "CAM3").putExtra("devicePassword", "pw").putExtra("deviceVersion", "1.0.0")
                .putExtra("modelCode", "010501").putExtra("ownerTinyuid", "owner");
        // try-with-resources closes the activity controller when the test ends.
        try (ActivityController<ActivityDoorBell> activity = Robolectric.buildActivity(ActivityDoorBell.class, intent).setup()) {
            // The activity selects the camera from its extras at once, but shows no live view
            // until the SDK reports ready.
            assertEquals("CAM3", repository.getSelectedDeviceId());
            String tag = DoorbellLiveViewFragment.class.getName();
            assertNull(activity.get().getSupportFragmentManager().findFragmentByTag(tag));

            startSdkWithSavedTicket();
            // The live view fragment is added only after startSdkWithSavedTicket makes the SDK
            // ready.
            waitFor(() -> activity.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
            Fragment liveView = activity.get().getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(liveView);
            // The fragment's arguments record that ActivityDoorBell opened it.
            assertTrue(liveView.requireArguments().getBoolean("calledFromActivityDoorBell"));
            assertNotNull(repository.findSelectedController());
        }
    }
}
