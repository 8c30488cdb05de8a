/*
 * Follows membership status through the running app: on the tablet from its allowedAccessList
 * document in Firestore, and on the phone from the membership field of the system JSON that
 * SystemListener receives. The first test also checks that the status is kept in
 * SharedPreferencesStore, both when granted and when withdrawn. The last test checks that the
 * backend's setAllowed call lists the system's devices together with this tablet and its messaging
 * token. Every test starts from not being a member.
 */
package com.renrilin.advantage.membership;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.get;
import static com.renrilin.advantage.StartedApp.signedIn;
import static org.junit.Assert.assertEquals;

import com.google.firebase.firestore.FirebaseFirestore;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.FirebaseComms;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.membership.model.MembershipStatus;
import com.renrilin.advantage.systemlistener.SystemListener;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.CloudStandIn;

/**
 * Membership jobs from the start: the wall tablet's status from Firestore allowedAccessList, the phone's
 * from the tablet's JSON, and the devices the backend allows (redeeming a code: TabletSettingsJobsTest). Nobody is a member until the test's own write says so.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MembershipJobsTest {
    /**
     * Writes the entry for the tablet's id and waits until MembershipBase reports ActiveMember.
     */
    private static void makeMember(String tspId) throws InterruptedException {
        FirebaseFirestore.getInstance().document("allowedAccessList/" + tspId)
                .set(Collections.singletonMap("status", "ActiveMember"));
        await(() -> get(MembershipBase.class).getMembershipStatusSubject().getValue() == MembershipStatus.ActiveMember);
    }

    @Test
    public void membershipStatus_tabletIsAMemberOnlyWhileItsAllowedAccessListEntrySaysSo() throws Exception {
        // start(true) starts the app as the tablet.
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            MembershipBase membership = get(MembershipBase.class);
            String tspId = signedIn();
            // Signed in with no entry written yet, so the status settles at NotAMember.
            await(() -> membership.getMembershipStatusSubject().getValue() == MembershipStatus.NotAMember);

            makeMember(tspId);
            // A granted status is also saved in SharedPreferencesStore.
            assertEquals(MembershipStatus.ActiveMember, get(SharedPreferencesStore.class).getMembershipStatus());

            FirebaseFirestore.getInstance().document("allowedAccessList/" + tspId).delete(); // the entry withdrawn
            // The status goes back to NotAMember once the document is gone.
            await(() -> membership.getMembershipStatusSubject().getValue() == MembershipStatus.NotAMember);
            // The withdrawn status replaces the saved one as well.
            assertEquals(MembershipStatus.NotAMember, get(SharedPreferencesStore.class).getMembershipStatus());
        }
    }

    @Test
    public void membershipStatus_phoneTakesItFromTheTabletsJson() throws Exception {
        // start(false) starts the app as a phone, which reads membership from the system data
        // instead of Firestore.
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            MembershipBase membership = get(MembershipBase.class);
            // A new MasterData has no membership status, and the phone reads that as NotAMember.
            MasterData system = new MasterData();
            get(SystemListener.class).onMasterDataReceived(system);
            await(() -> membership.getMembershipStatusSubject().getValue() == MembershipStatus.NotAMember);

            // The same object is changed and sent again, as the next poll would bring it.
            system.system.membershipStatus = "ActiveMember";
            get(SystemListener.class).onMasterDataReceived(system);
            await(() -> membership.getMembershipStatusSubject().getValue() == MembershipStatus.ActiveMember);
        }
    }

    @Test
    public void allowedDevices_backendGetsTheSystemsDevicesAndThisTablet() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            // The tablet's id is the one setAllowed must include next to the system's devices.
            String tspId = signedIn();
            // The token FirebaseMessaging hands over (its servers can't be reached here).
            get(FirebaseComms.class).getTokenSubject().onNext("fcm-tablet");
            // The system lists one phone, phone-1, with its token fcm-phone.
            MasterData system = new MasterData();
            // Copied into a new HashMap so the app receives a map it can change.
            system.system.deviceIdsV2 = new HashMap<>(Collections.singletonMap("phone-1", "fcm-phone"));
            // The regex requires this order: the phone's id and token first, then the tablet's id
            // and token.
            StartedApp.awaitWithData(system, () -> String.valueOf(CloudStandIn.lastBodies.get("setAllowed")).matches(
                    ".*phone-1.*fcm-phone.*" + tspId + ".*fcm-tablet.*"));
        }
    }
}
