/*
 * Drives the started app through its sign-in jobs and waits on the subjects that publish their
 * state. FireAuth is switched off and on with setFireEnabled to force a fresh login, and then its
 * token, bearer and tsp subjects are read. RemoteIdService takes its system id from received
 * master data and drops back to LoggedOut when the activity pauses. Each test owns one started
 * activity through try-with-resources, so the activity is closed even when an await fails.
 */
package app.firebase;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.StoredSystems;
import com.renrilin.advantage.data.StoredSystem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.systemlistener.SystemListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Phone jobs from the start: sign-in with token refresh and the custom-token sign-in for the systems that allow
 * this phone (FireAuth), the remote id (RemoteIdService).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInJobsTest {
    @Test
    public void signIn_publishesBearerTokenAndANewTokenOnTheNextLogin() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            FireAuth auth = get(FireAuth.class);
            // Login is asynchronous, so the token is read only after the state subject reports
            // LoggedIn.
            await(() -> auth.getAuthStateSubject().getValue() instanceof AuthState2.LoggedIn);
            String token = auth.getTokenSubject().getValue();
            assertEquals("Bearer " + token, auth.getBearerSubject().getValue());

            // Waiting for LoggedOut between the off and on calls makes sure the LoggedIn awaited
            // next comes from a new login and is not the old state still showing.
            auth.setFireEnabled(false);
            await(() -> auth.getAuthStateSubject().getValue() == AuthState2.LoggedOut.INSTANCE);
            auth.setFireEnabled(true);
            await(() -> auth.getAuthStateSubject().getValue() instanceof AuthState2.LoggedIn
                    && !token.equals(auth.getTokenSubject().getValue()));
        }
    }

    @Test
    public void remoteId_phoneIsLoggedInToTheSystemItTalksToUntilItSleeps() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            FireAuth auth = get(FireAuth.class);
            RemoteIdService remoteId = get(RemoteIdService.class);
            await(() -> auth.getAuthStateSubject().getValue() instanceof AuthState2.LoggedIn);
            // Firebase is already logged in here, but without master data the remote id stays
            // LoggedOut.
            assertEquals(AuthState.LoggedOut.INSTANCE, remoteId.getStateSubject().getValue());

            // The rid "rid-home" in this master data is what the remote id logs in to; the
            // expected LoggedIn pairs the Firebase user id with it.
            MasterData system = new MasterData();
            system.system.rid = "rid-home";
            get(SystemListener.class).onMasterDataReceived(system);
            await(() -> {
                AuthState2 signedIn = auth.getAuthStateSubject().getValue();
                return signedIn instanceof AuthState2.LoggedIn && remoteId.getStateSubject().getValue()
                        .equals(new AuthState.LoggedIn(((AuthState2.LoggedIn) signedIn).getUserId(), "rid-home"));
            });

            // Pausing the activity stands for the phone going to sleep, and it must log the remote
            // id out.
            main.pause();
            await(() -> remoteId.getStateSubject().getValue() == AuthState.LoggedOut.INSTANCE);
        }
    }

    @Test
    public void remoteId_phoneWakingToTheSameSystemIsLoggedInToItAgain() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            RemoteIdService remoteId = get(RemoteIdService.class);
            MasterData system = new MasterData();
            system.system.rid = "rid-home";
            StartedApp.awaitWithData(system, () -> remoteId.getStateSubject().getValue() instanceof AuthState.LoggedIn);
            main.pause();
            await(() -> remoteId.getStateSubject().getValue() == AuthState.LoggedOut.INSTANCE);

            main.resume();
            // The same master data is supplied before and after the pause, so this wait checks
            // that resuming logs in to "rid-home" again, not just to any system.
            StartedApp.awaitWithData(system, () -> remoteId.getStateSubject().getValue() instanceof AuthState.LoggedIn
                    && "rid-home".equals(((AuthState.LoggedIn) remoteId.getStateSubject().getValue()).getTspId()));
        }
    }

    @Test
    public void customTokenSignIn_claimsListTheStoredSystemsThatAllowThisPhone() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            FireAuth auth = get(FireAuth.class);
            await(() -> auth.getAuthStateSubject().getValue() instanceof AuthState2.LoggedIn);
            SharedPreferencesStore prefs = get(SharedPreferencesStore.class);
            FirebaseAuth firebase = FirebaseAuth.getInstance();

            // The wall tablet (another device, its own account) tells the backend this phone may reach it.
            FirebaseUser tablet = firebase.createUserWithEmailAndPassword("tablet@accounts.example", "pw").getResult().getUser();
            // The tablet's own id token authorises setAllowed, so the backend records the
            // permission under the tablet's uid.
            String tabletToken = tablet.getIdToken(true).getResult().getToken();
            // This sign-in with the phone's stored remote credentials gives the phone's uid, and
            // the same user object is later expected as the current Firebase user.
            FirebaseUser phone = firebase.signInWithEmailAndPassword(prefs.getRemoteUserName(), prefs.getRemotePassword()).getResult().getUser();
            HttpURLConnection setAllowed = (HttpURLConnection) new URL(System.getProperty("cloud.base.url") + "setAllowed").openConnection();
            setAllowed.setDoOutput(true);
            setAllowed.setRequestProperty("Authorization", "Bearer " + tabletToken);
            setAllowed.getOutputStream().write(("{\"allowed\":[{\"deviceId\":\"" + phone.getUid() + "\",\"fcm\":\"f\"}]}").getBytes(StandardCharsets.UTF_8));
            assertEquals(200, setAllowed.getResponseCode());

            // The phone knows that system and one that does not allow it; the next login asks for both.
            StoredSystems systems = get(StoredSystems.class);
            // Only "mac-tablet" stores the tablet's uid as its tsp id. "tsp-other" has no
            // setAllowed record, so the expected claim list holds the tablet's uid alone.
            systems.putRemoteSystem(main.get(), "mac-tablet", new StoredSystem("127.0.0.1", "Home", tablet.getUid(), "15.1"));
            systems.putRemoteSystem(main.get(), "mac-other", new StoredSystem("127.0.0.2", "Other", "tsp-other", "15.1"));
            auth.setFireEnabled(false);
            await(() -> auth.getAuthStateSubject().getValue() == AuthState2.LoggedOut.INSTANCE);
            auth.setFireEnabled(true);
            // Waits on the tsp subject rather than on LoggedIn, so the claims are not read before
            // the custom-token sign-in has finished.
            await(() -> Collections.singletonList(tablet.getUid()).equals(auth.getTspSubject().getValue()));
            assertSame(phone, firebase.getCurrentUser());
            // With forceRefresh false, the token already held must carry the tspIds claim that the
            // custom-token sign-in set.
            assertEquals(Collections.singletonList(tablet.getUid()), phone.getIdToken(false).getResult().getClaims().get("tspIds"));
        }
    }
}
