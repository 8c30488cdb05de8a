/*
 * Camera tests run under WallTabletApp. Before the app starts, it points the vendor base URL at a
 * VendorCloudStandIn shared by every start in the process. It also clears stored cameras, sets the
 * membership to NotAMember and resets auth. Tests take the repository and preferences from Koin
 * and add cameras as CAM0, CAM1 and so on. A test signs in by marking the app awake, grants
 * membership by writing an allowedAccessList document, and waits for the repository's camera-name
 * list. Screen tests build ActivityMain on its apps tab and find pages among the tab's child
 * fragments. The pager index shows which page is showing: 0 list, 1 add, 2 live view, 3 setup, 4
 * events.
 */
package com.renrilin.advantage.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.renrilin.advantage.StartedApp.await;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.TabletApp;
import com.renrilin.advantage.doorbell.models.CameraDetails;
import com.renrilin.advantage.doorbell.models.CameraModel;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.launcher.views.LockableViewPager;
import com.renrilin.advantage.membership.MembershipBase;
import com.renrilin.advantage.membership.model.MembershipStatus;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.services.AppLifeCycle;

import lifecycle.AppState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.CloudStandIn;
import vendorcloud.VendorCloudStandIn;

/** Camera jobs of the wall tablet (the companion service app installed), against the cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DoorbellTabletJobsTest.WallTabletApp.class)
public class DoorbellTabletJobsTest {
    /** The program started on the wall tablet: the companion service app is installed, the cloud is the stand-in. */
    public static class WallTabletApp extends TabletApp {
        /**
         * The field is static and made on the first start, so every app start in the process uses
         * one cloud. addCamera_... reads its lastBindSession.
         */
        static VendorCloudStandIn vendorCloud;

        @Override
        public void onCreate() {
            try {
                if (vendorCloud == null) vendorCloud = new VendorCloudStandIn();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // The property is set before super.onCreate, so the app's start already sees the
            // cloud's address.
            System.setProperty("briririo.baseUrl", vendorCloud.baseUrl());
            // State kept in the process between tests: this start has no cameras, no member and its own account.
            SharedPreferencesStore stored = SharedPreferencesStore.Companion.getInstance(this);
            stored.setStoredCameraDetails(new CameraDetails());
            stored.setMembershipStatus(MembershipStatus.NotAMember);
            FirebaseAuth.reset();
            super.onCreate();
        }
    }

    private BriririoRepositoryTSP repository;
    private SharedPreferencesStore prefs;

    @Before
    public void setUp() {
        // The tests need methods of the concrete repository. If Koin bound another type, this cast
        // would throw ClassCastException.
        repository = (BriririoRepositoryTSP) KoinJavaComponent.get(BriririoRepository.class);
        prefs = KoinJavaComponent.get(SharedPreferencesStore.class);
    }

    private List<String> names() {
        // The names are read from the subject's current value, in list order. A subject with no
        // value would throw here.
        return repository.getCameraModelsSubject().getValue().stream().map(CameraModel::getName).collect(Collectors.toList());
    }

    /** The tablet's own sign-in (its Firebase account), made once the app is awake, as its main screen's start makes it: the remote id it gives. */
    private String signIn() throws InterruptedException {
        // AWAKE is pushed onto the wake stream before sign-in, matching the order the main
        // screen's start uses.
        StartedApp.get(AppLifeCycle.class).getWakeStates().onNext(AppState.AWAKE);
        return StartedApp.signedIn();
    }

    private void becomeMember(String tspId) {
        // A document whose status is ActiveMember, keyed by the tablet's id, makes it a member.
        FirebaseFirestore.getInstance().document("allowedAccessList/" + tspId).set(Collections.singletonMap("status", "ActiveMember"));
    }

    private void signedInMemberWith(String... names) throws InterruptedException {
        // names[i] is stored under id "CAM" + i. So ("Front", "Back") gives CAM0 Front and CAM1
        // Back, the ids the later tests use.
        for (int i = 0; i < names.length; i++) repository.addCamera("CAM" + i, "010501", names[i]);
        // Membership is granted only after sign-in, because its document is keyed by the id that
        // sign-in returns.
        becomeMember(signIn());
        await(() -> names().size() == names.length);
    }

    @Test
    public void cameraList_showsStoredCamerasOnlyToASignedInActiveMember() throws Exception {
        // The camera is stored before sign-in, and it must stay hidden until the membership
        // exists.
        repository.addCamera("CAM0", "010501", "Front");
        String tspId = signIn();
        MembershipBase membership = KoinJavaComponent.get(MembershipBase.class);
        await(() -> membership.getMembershipStatusSubject().getValue() == MembershipStatus.NotAMember);
        // A non-member gets this message in place of a selected id, and an empty camera list.
        await(() -> "No cameras have been added to this Touch Screen".equals(repository.getSelectedIdSubject().getValue()));
        assertTrue(names().isEmpty());

        becomeMember(tspId);
        await(() -> names().equals(Collections.singletonList("Front")));
        assertEquals(Collections.singletonList("Front"), names());
        // Once the list shows, the selected-id subject holds an empty string and no longer the
        // message.
        assertEquals("", repository.getSelectedIdSubject().getValue());
    }

    @Test
    public void renameCamera_selectedCameraTakesTheNewNameInListAndStore() throws Exception {
        signedInMemberWith("Front", "Back");
        // Starting the live view of CAM1 selects it, so the rename below applies to Back.
        repository.startLiveView("CAM1");

        repository.renameSelectedCamera("Garage");

        await(() -> names().equals(Arrays.asList("Front", "Garage")));
        assertEquals(Arrays.asList("Front", "Garage"), names());
        // The stored list changes at index 1, which is CAM1's position.
        assertEquals("Garage", prefs.getStoredCameraDetails().getCameras().get(1).getName());
    }

    @Test
    public void reorderCameras_draggingOneDownAPlaceKeepsTheOthersInOrder() throws Exception {
        signedInMemberWith("Front", "Back", "Side");

        // CAM1 moves from index 1 to index 2: [Front, Back, Side] becomes [Front, Side, Back].
        repository.moveCamera("CAM1", 2);

        await(() -> names().equals(Arrays.asList("Front", "Side", "Back")));
        assertEquals(Arrays.asList("Front", "Side", "Back"), names());
        // The stored order follows the same move, so index 2 now holds CAM1.
        assertEquals("CAM1", prefs.getStoredCameraDetails().getCameras().get(2).getId());
    }

    @Test
    public void addCamera_cameraBoundThroughTheQrCodeIsRegisteredWithTheBackendAndListed() throws Exception {
        signedInMemberWith();
        // Sign-in is called again to obtain the id the backend registration is checked against.
        String tspId = signIn();
        DoorbellService service = KoinJavaComponent.get(DoorbellService.class);
        // The screen is not opened until the doorbell service says its ticket is ready.
        await(() -> Boolean.TRUE.equals(service.getTicketReadySubject().getValue()));
        try (ActivityController<ActivityMain> main = appsTab()) {
            await(() -> main.get().findViewById(R.id.fabAdd) != null);
            main.get().findViewById(R.id.fabMain).performClick();
            main.get().findViewById(R.id.fabAdd).performClick();
            // The add button opens pager page 1, the setup page.
            assertEquals(1, ((LockableViewPager) main.get().findViewById(R.id.pager)).getCurrentItem());
            View page = page(main.get(), FragmentDoorBellSetup.class);
            ((EditText) page.findViewById(R.id.edtWifiName)).setText("Home");
            page.findViewById(R.id.btnShowQrCode).performClick();
            ImageView qr = page.findViewById(R.id.imgQrCode);
            // The QR image only appears after the Wi-Fi name is set and the show button is
            // clicked.
            await(() -> qr.getDrawable() != null);

            VendorCloudStandIn cloud = WallTabletApp.vendorCloud;
            // The cloud reports CAM7 joining through the bind session it issued last.
            cloud.cameraJoins(cloud.lastBindSession, "CAM7", "010501");
            // A camera added this way is listed under the name "Camera".
            await(() -> names().equals(Collections.singletonList("Camera")));
            // The backend must record CAM7 against this tablet's id.
            assertEquals(tspId, CloudStandIn.cameras.get("CAM7"));
            assertEquals("CAM7", prefs.getStoredCameraDetails().getCameras().get(0).getId());
        }
    }

    @Test
    public void removeCamera_dropsItFromListAndStoreAndTellsTheBackend() throws Exception {
        signedInMemberWith("Front", "Back");

        // blockingGet waits for the removal's single result, which must be "OK".
        assertEquals("OK", repository.removeCamera("CAM0").blockingGet());

        await(() -> names().equals(Collections.singletonList("Back")));
        assertEquals(1, prefs.getStoredCameraDetails().getCameras().size());
        // The backend's delete request body must name the removed camera.
        assertTrue(CloudStandIn.lastBodies.get("deleteCamera").contains("CAM0"));
    }

    /** The system's remote id set to the tablet's, and a thumbnail for the camera in its MyView data: the picture. */
    private static File thumbnailHeld(String tspId, String cameraId) throws IOException {
        synchronized (MasterStore.class) {
            // The system's rid is changed under the MasterStore.class lock, the same lock
            // systemReports and the id wait take.
            MasterStore.getInstance().masterData.system.rid = tspId;
        }
        File picture = File.createTempFile("thumbnail", ".png");
        // A new 640x480 RGB image is all zero pixels, written as a PNG file.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
        Map<String, Object> camera = new HashMap<>();
        camera.put("deviceId", cameraId);
        camera.put("thumbnail", picture.getPath());
        // The thumbnail document is keyed by the tablet's id and the camera's id, and it points at
        // the file's path.
        FirebaseFirestore.getInstance().document("myViewData/" + tspId + "/cameraData/" + cameraId).set(camera);
        return picture;
    }

    /** The wall tablet's main screen on its apps tab, at the doorbells page. */
    private static ActivityController<ActivityMain> appsTab() {
        System.setProperty("aircon.lan.address", "127.0.0.1");
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // The apps tab is opened so that the doorbell pages exist.
        main.get().findViewById(R.id.tab_apps).performClick();
        return main;
    }

    /** The view of the apps tab's page of this type. */
    private static View page(ActivityMain main, Class<? extends Fragment> type) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_APPS_TAB_PACKAGE");
        // The first child of the given type is used. Without one, get() throws, and without a
        // view, requireView() throws.
        return tab.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().requireView();
    }

    @Test
    public void cameraCard_buttonsOpenTheDaysEventsHeldByTheBackendTheLiveViewAndTheSetup() throws Exception {
        signedInMemberWith("Front");
        String tspId = signIn();
        File picture = thumbnailHeld(tspId, "CAM0");
        // The cameras report events: two today on CAM0, one of CAM0 two days ago, one today on another camera.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // Today at 12:00 local time, in epoch seconds. Seconds and milliseconds are not reset, so
        // the value can be up to a minute after noon.
        int today = (int) (noon.getTimeInMillis() / 1000);
        // An event an hour before noon with type "1".
        CloudStandIn.addEvent(tspId, "CAM0", today - 3600, "1", 20, picture.getPath());
        CloudStandIn.addEvent(tspId, "CAM0", today, "10", 20, picture.getPath());
        // An event two days before noon, which must not appear on today's page.
        CloudStandIn.addEvent(tspId, "CAM0", today - 2 * 86400, "10", 20, picture.getPath());
        // An event today on another camera, which must not appear for CAM0.
        CloudStandIn.addEvent(tspId, "CAM1", today, "10", 20, picture.getPath());

        try (ActivityController<ActivityMain> main = appsTab()) {
            await(() -> main.get().findViewById(R.id.fragment_doorbell_rv) != null);
            LockableViewPager pager = main.get().findViewById(R.id.pager);
            RecyclerView cards = main.get().findViewById(R.id.fragment_doorbell_rv);
            // The test waits until the card has been bound and its events button shows.
            await(() -> cards.getChildCount() == 1 && cards.getChildAt(0).findViewById(R.id.butEventsList).getVisibility() == View.VISIBLE);
            View card = cards.getChildAt(0);

            card.findViewById(R.id.butEventsList).performClick();
            RecyclerView rows = page(main.get(), DoorBellEventsFragment.class).findViewById(R.id.fragment_events_rv);
            // Only CAM0's two events from today are listed, and the pager is on page 4.
            await(() -> rows.getChildCount() == 2);
            assertEquals(4, pager.getCurrentItem());
            // The noon event comes first as Motion, and the 11:00 event comes second as Doorbell,
            // so the rows run newest first.
            assertEquals("Motion", ((TextView) rows.getChildAt(0).findViewById(R.id.vh_doorbell_event_type_text)).getText().toString());
            assertEquals("Doorbell", ((TextView) rows.getChildAt(1).findViewById(R.id.vh_doorbell_event_type_text)).getText().toString());
            // A row's picture plays that event's clip.
            rows.getChildAt(0).findViewById(R.id.vh_doorbell_thumbnail).performClick();
            assertEquals(2, pager.getCurrentItem());
            // The clip selected is the first row's event, the one at noon.
            assertEquals(today, repository.getSelectedEvent().getTimeEpocSeconds());

            page(main.get(), DoorbellLiveViewFragment.class).findViewById(R.id.btnBack).performClick();
            // Back from the live view returns to the camera list on page 0.
            assertEquals(0, pager.getCurrentItem());
            card.findViewById(R.id.vh_doorbell_thumbnail).performClick();
            assertEquals(2, pager.getCurrentItem());
            assertEquals("CAM0", repository.getSelectedDeviceId());

            page(main.get(), DoorbellLiveViewFragment.class).findViewById(R.id.btnBack).performClick();
            card.findViewById(R.id.butSetup).performClick();
            // Setup opens page 3, filled in with the camera's name.
            assertEquals(3, pager.getCurrentItem());
            assertEquals("Front", ((EditText) page(main.get(), DoorBellDeviceSetupFragment.class).findViewById(R.id.edtName)).getText().toString());
        }
    }

    @Test
    public void eventsPage_retryAfterADayWithoutEventsLoadsThatDayAgain() throws Exception {
        // This camera is added directly, not through signedInMemberWith, under its own id CAM5.
        repository.addCamera("CAM5", "010501", "Porch");
        String tspId = signIn();
        becomeMember(tspId);
        await(() -> names().equals(Collections.singletonList("Porch")));
        File picture = thumbnailHeld(tspId, "CAM5");

        try (ActivityController<ActivityMain> main = appsTab()) {
            await(() -> main.get().findViewById(R.id.fragment_doorbell_rv) != null);
            RecyclerView cards = main.get().findViewById(R.id.fragment_doorbell_rv);
            await(() -> cards.getChildCount() == 1 && cards.getChildAt(0).findViewById(R.id.butEventsList).getVisibility() == View.VISIBLE);
            cards.getChildAt(0).findViewById(R.id.butEventsList).performClick();
            View events = page(main.get(), DoorBellEventsFragment.class);
            View retry = events.findViewById(R.id.retry_connection_button);
            // The first load of today finds no events, so the page shows retry.
            await(() -> retry.getVisibility() == View.VISIBLE);

            // The camera reports an event today; retry asks for today again.
            Calendar noon = Calendar.getInstance();
            noon.set(Calendar.HOUR_OF_DAY, 12);
            // The event is added only after the empty load, so it can only appear if retry asks
            // for today again.
            CloudStandIn.addEvent(tspId, "CAM5", (int) (noon.getTimeInMillis() / 1000), "10", 20, picture.getPath());
            retry.performClick();
            RecyclerView rows = events.findViewById(R.id.fragment_events_rv);
            await(() -> rows.getChildCount() == 1);
            assertEquals("Motion", ((TextView) rows.getChildAt(0).findViewById(R.id.vh_doorbell_event_type_text)).getText().toString());

            // An activity result (back from the permission settings) reaches the page, which keeps its events.
            FragmentManager.findFragment(events).onActivityResult(1, Activity.RESULT_OK, null);
            // The row count is read straight after the result, with no waiting, and must still be
            // 1.
            assertEquals(1, rows.getChildCount());
        }
    }
}
