package com.renrilin.advantage.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.renrilin.advantage.doorbell.models.CameraData;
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

import java.util.function.BooleanSupplier;

import app.session.SessionManager;
import app.session.TicketCallback;
import io.reactivex.observers.TestObserver;
import vendorcloud.VendorCloudStandIn;

/** Doorbell jobs as MyApp's Koin module joins them, against the vendor-cloud and TUTK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellJobsTest {
    private VendorCloudStandIn cloud;
    private DoorbellService service;
    private BriririoRepository repository;

    @Before
    public void setUp() throws Exception {
        cloud = new VendorCloudStandIn();
        System.setProperty("briririo.baseUrl", cloud.baseUrl());
        // MyApp started the SDK session before the stand-in existed: start it again against it.
        SessionManager.getInstance().init2(RuntimeEnvironment.getApplication());
        service = KoinJavaComponent.get(DoorbellService.class);
        repository = KoinJavaComponent.get(BriririoRepository.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("briririo.baseUrl");
        cloud.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void addCameraByQrCode_bindResultRegistersTheJoinedCamera() throws Exception {
        SessionManager.getInstance().initTicket(new TicketCallback() {
            @Override
            public String getTicket() {
                return "ticket-1";
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
        TestObserver<RegisterCameraData> registered = service.getCameraRegistrySubject().test();
        TestObserver<Bitmap> qr = service.getQrCode("Home", "secret").test();
        waitFor(() -> qr.valueCount() > 0);
        assertEquals(480, qr.values().get(0).getWidth());

        // The camera scans the code and joins; the 5 s bind poll finds it and registers it.
        cloud.cameraJoins(cloud.lastBindSession, "CAM1", "010501");
        waitFor(() -> registered.valueCount() > 0);
        assertEquals("CAM1", registered.values().get(0).getDeviceModel().deviceId);
    }

    @Test
    public void motionSensitivity_stopsAtTheRefusedSdkWithoutSending() throws Exception {
        repository.addController(new CameraData("Front", null, "CAM2", "pw", "010891", "1.0.0", "owner"));
        repository.startLiveView("CAM2");
        BriririoController controller = repository.findSelectedController();
        assertNotNull(controller);

        controller.connectToCamera();
        // The SDK never took its licence, so the connect goes no further than the SDK.
        waitFor(() -> TUTKGlobalAPIs.calls.stream().anyMatch(c -> c.startsWith("IOTC_")));
        assertTrue(TUTKGlobalAPIs.calls.stream().anyMatch(c -> c.startsWith("IOTC_")));
        assertNull(repository.setSensitivity(50).blockingGet());
        assertFalse(controller.setEventFilter((short) 1).blockingGet());
        assertFalse(TUTKGlobalAPIs.calls.stream().anyMatch(c -> c.startsWith("avSendIOCtrl")));
    }

    @Test
    public void activityDoorBell_notificationExtrasOpenLiveViewOnceSdkIsReady() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDoorBell.class)
                .putExtra("deviceId", "CAM3").putExtra("devicePassword", "pw").putExtra("deviceVersion", "1.0.0")
                .putExtra("modelCode", "010501").putExtra("ownerTinyuid", "owner");
        try (ActivityController<ActivityDoorBell> activity = Robolectric.buildActivity(ActivityDoorBell.class, intent).setup()) {
            assertEquals("CAM3", repository.getSelectedDeviceId());
            String tag = DoorbellLiveViewFragment.class.getName();
            assertNull(activity.get().getSupportFragmentManager().findFragmentByTag(tag));

            service.getTicketReadySubject().onNext(true);
            waitFor(() -> activity.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
            Fragment liveView = activity.get().getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull(liveView);
            assertTrue(liveView.requireArguments().getBoolean("calledFromActivityDoorBell"));
            assertNotNull(repository.findSelectedController());
        }
    }
}
