package app.firebase

import app.di2.TaggedLogger
import app.di2.subscribeObservableIo
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.services.AppLifeCycle
import com.renrilin.advantage.systemlistener.SystemListener
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import lifecycle.AppState

/**
 * Combines the Firebase auth state with the remote id of the connected system and emits
 * the resulting [AuthState] through [stateSubject].
 */
class RemoteIdService(appLifeCycle: AppLifeCycle, fireAuth: FireAuth,  systemListener: SystemListener,
                          sharedPreferencesStore: SharedPreferencesStore, private val getTabletInfo: ConnectionMonitor) {

    // Starts with no remote id, so the combined state resolves once signed in: at once on the tablet.
    private val remoteIdSubject = BehaviorSubject.createDefault("")

    val stateSubject = BehaviorSubject.create<AuthState>()

    init {
        // Seeded before any subscription, so stateSubject.value is already set when readers such
        // as AnalyticsReporter first look.
        stateSubject.onNext(AuthState.LoggedOut)

        // Both inputs and the resolved state go through distinctUntilChanged, so repeats of an
        // equal value are neither re-resolved nor re-sent.
        var stateChg = Observable.combineLatest(
            fireAuth.getAuthStateSubject().distinctUntilChanged(),
            remoteIdSubject.distinctUntilChanged(),
            { authState: AuthState2, remoteId: String -> resolveState(sharedPreferencesStore, authState, remoteId) }).distinctUntilChanged()

        stateChg.subscribeObservableIo {
            logMessage("Sending $it")
            stateSubject.onNext(it)
        }

        // Going to sleep pushes an empty remote id. resolveState maps that to LoggedOut unless the
        // Aa service is installed.
        appLifeCycle.wakeStates.distinctUntilChanged().subscribeObservableIo {
            if (it == AppState.ASLEEP) {
                pushRemoteId("")
            }
        }


        // Access TSP only if running on mobile.
        if (!getTabletInfo.isAaServiceInstalled()) {
            systemListener.modelSubject.map {
                it.rid
            }.filter { it != remoteIdSubject.value }.subscribeObservableIo { pushRemoteId(it) }
        }
    }

    private fun resolveState(sharedPreferencesStore: SharedPreferencesStore, authState: AuthState2, remoteId: String): AuthState {
        logMessage("FireAuthState change to $authState remoteId change to $remoteId")
        // The tablet branch is checked first, so a logged-in tablet gets LoggedIn even when
        // remoteId is empty.
        return if (authState is AuthState2.LoggedIn && getTabletInfo.isAaServiceInstalled()) {
            // Special case for tablets, as it should not care about systemlistener availability.
            sharedPreferencesStore.setLastKnownFirebaseId(authState.userId)
            AuthState.LoggedIn(authState.userId, authState.userId)
        } else if (authState is AuthState2.LoggedIn &&  remoteId.isNotEmpty()) {
            // Stored so analytics can still report a tsp_id after a later LoggedOut.
            sharedPreferencesStore.setLastKnownFirebaseId(authState.userId)
            AuthState.LoggedIn(authState.userId, remoteId)
        } else
            AuthState.LoggedOut
    }

    /**
     * An empty id means no remote system and resolves to LoggedOut when not on a tablet.
     */
    fun pushRemoteId(rId: String) {
        remoteIdSubject.onNext(rId)
    }

    private fun logMessage(message: String) {
        TaggedLogger("FireRemoteId").logMessage(message)
    }
}
