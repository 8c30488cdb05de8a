package app.firebase;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.get;
import static org.junit.Assert.assertEquals;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.systemlistener.SystemListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** Phone jobs from the start: sign-in with token refresh (FireAuth), the remote id (RemoteIdService). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInJobsTest {
    @Test
    public void signIn_publishesBearerTokenAndANewTokenOnTheNextLogin() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(false)) {
            FireAuth auth = get(FireAuth.class);
            await(() -> auth.getAuthStateSubject().getValue() instanceof AuthState2.LoggedIn);
            String token = auth.getTokenSubject().getValue();
            assertEquals("Bearer " + token, auth.getBearerSubject().getValue());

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
            assertEquals(AuthState.LoggedOut.INSTANCE, remoteId.getStateSubject().getValue());

            MasterData system = new MasterData();
            system.system.rid = "rid-home";
            get(SystemListener.class).onMasterDataReceived(system);
            await(() -> {
                AuthState2 signedIn = auth.getAuthStateSubject().getValue();
                return signedIn instanceof AuthState2.LoggedIn && remoteId.getStateSubject().getValue()
                        .equals(new AuthState.LoggedIn(((AuthState2.LoggedIn) signedIn).getUserId(), "rid-home"));
            });

            main.pause();
            await(() -> remoteId.getStateSubject().getValue() == AuthState.LoggedOut.INSTANCE);
        }
    }
}
