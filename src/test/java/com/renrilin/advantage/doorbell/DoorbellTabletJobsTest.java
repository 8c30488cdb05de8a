package com.renrilin.advantage.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.TabletApp;
import com.renrilin.advantage.doorbell.models.CameraDetails;
import com.renrilin.advantage.doorbell.models.CameraModel;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.membership.MembershipBase;
import com.renrilin.advantage.membership.model.MembershipStatus;
import com.renrilin.advantage.myair5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.firebase.AuthState;
import app.firebase.FireAuth;
import app.firebase.RemoteIdService;
import standin.CloudStandIn;

/** Camera jobs of the wall tablet (the companion service app installed), against the cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DoorbellTabletJobsTest.WallTabletApp.class)
public class DoorbellTabletJobsTest {
    /** The program started on the wall tablet: the companion service app is installed, the cloud is the stand-in. */
    public static class WallTabletApp extends TabletApp {
        @Override
        public void onCreate() {
            // State kept in the process between tests: this start has no cameras and no member yet.
            SharedPreferencesStore stored = SharedPreferencesStore.Companion.getInstance(this);
            stored.setStoredCameraDetails(new CameraDetails());
            stored.setMembershipStatus(MembershipStatus.NotAMember);
            FirebaseFirestore.getInstance().document("allowedAccessList/tsp1").delete();
            super.onCreate();
        }
    }

    private BriririoRepositoryTSP repository;
    private SharedPreferencesStore prefs;

    @Before
    public void setUp() {
        repository = (BriririoRepositoryTSP) KoinJavaComponent.get(BriririoRepository.class);
        prefs = KoinJavaComponent.get(SharedPreferencesStore.class);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private List<String> names() {
        return repository.getCameraModelsSubject().getValue().stream().map(CameraModel::getName).collect(Collectors.toList());
    }

    private void signIn() {
        ((RemoteIdService) KoinJavaComponent.get(RemoteIdService.class)).getStateSubject().onNext(new AuthState.LoggedIn("tsp1", "tsp1"));
    }

    private void becomeMember() {
        FirebaseFirestore.getInstance().document("allowedAccessList/tsp1").set(Collections.singletonMap("status", "ActiveMember"));
    }

    private void signedInMemberWith(String... names) throws InterruptedException {
        for (int i = 0; i < names.length; i++) repository.addCamera("CAM" + i, "010501", names[i]);
        signIn();
        becomeMember();
        waitFor(() -> names().size() == names.length);
    }

    @Test
    public void cameraList_showsStoredCamerasOnlyToASignedInActiveMember() throws Exception {
        repository.addCamera("CAM0", "010501", "Front");
        signIn();
        MembershipBase membership = KoinJavaComponent.get(MembershipBase.class);
        waitFor(() -> membership.getMembershipStatusSubject().getValue() == MembershipStatus.NotAMember);
        waitFor(() -> "No cameras have been added to this Touch Screen".equals(repository.getSelectedIdSubject().getValue()));
        assertEquals(MembershipStatus.NotAMember, membership.getMembershipStatusSubject().getValue());
        assertTrue(names().isEmpty());

        becomeMember();
        waitFor(() -> names().equals(Collections.singletonList("Front")));
        assertEquals(Collections.singletonList("Front"), names());
        assertEquals("", repository.getSelectedIdSubject().getValue());
    }

    @Test
    public void renameCamera_selectedCameraTakesTheNewNameInListAndStore() throws Exception {
        signedInMemberWith("Front", "Back");
        repository.startLiveView("CAM1");

        repository.renameSelectedCamera("Garage");

        waitFor(() -> names().equals(Arrays.asList("Front", "Garage")));
        assertEquals(Arrays.asList("Front", "Garage"), names());
        assertEquals("Garage", prefs.getStoredCameraDetails().getCameras().get(1).getName());
    }

    @Test
    public void reorderCameras_draggingOneDownAPlaceKeepsTheOthersInOrder() throws Exception {
        signedInMemberWith("Front", "Back", "Side");

        repository.moveCamera("CAM1", 2);

        waitFor(() -> names().equals(Arrays.asList("Front", "Side", "Back")));
        assertEquals(Arrays.asList("Front", "Side", "Back"), names());
        assertEquals("CAM1", prefs.getStoredCameraDetails().getCameras().get(2).getId());
    }

    @Test
    public void dayEvents_eventsPageAsksTheBackendForTheSelectedCameraAndDay() throws Exception {
        signedInMemberWith("Front");
        ((FireAuth) KoinJavaComponent.get(FireAuth.class)).getBearerSubject().onNext("Bearer t");
        synchronized (MasterStore.class) {
            MasterStore.getInstance().masterData.system.rid = "tsp1";
        }
        repository.startLiveView("CAM0");
        CloudStandIn.lastBodies.remove("getCameraEvents");
        // The apps pager (MainPagerAdapter) builds this page as DoorBellEventsFragment().newInstance(4).
        try (ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup()) {
            DoorBellEventsFragment page = new DoorBellEventsFragment().newInstance(4);
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            TextView error = page.requireView().findViewById(R.id.error_message);
            waitFor(() -> CloudStandIn.lastBodies.containsKey("getCameraEvents") && error.getText().length() > 0);
            String request = CloudStandIn.lastBodies.get("getCameraEvents");
            assertTrue(request.contains("\"deviceId\":\"CAM0\"") && request.contains("\"tspId\":\"tsp1\""));
            assertEquals("No activity found!", error.getText().toString());
        }
    }
}
