/*
 * Keeps the device signed in to Firebase using an email and password kept in shared preferences,
 * generating and registering random ones when none exist or they stop working, and publishes auth
 * state, ID token, bearer header, allowed tsp ids and error codes through BehaviorSubjects. Login
 * is driven by combining app wake state, network state and the enabled flag into a DeviceState:
 * Connected schedules startLoginProcess, and Disconnected publishes LoggedOut and cancels the
 * pending attempt. Successful sign-ins go through onSignInSuccess, which fetches a token directly
 * or through a custom-token exchange and schedules the next login 55 minutes later. Failures go
 * through handleAuthException, which either retries later, recreates credentials or reports an
 * error code. All scheduled logins share loginTimer, so a new schedule replaces any pending one.
 */
package app.firebase

import app.connectivity.ConnectionState
import app.connectivity.InternetConnectivityMonitor
import app.di2.LogBuffer
import app.di2.TaggedLogger
import app.di2.subscribeObservableIo
import app.di2.subscribeSingleIo
import app.di2.subscribeSingleWithError
import lifecycle.AppState
import cloud.ellazo.CameraService
import cloud.ellazo.TspList
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.StoredSystems
import com.renrilin.advantage.libraryairconlightjson.FileLogger
import com.renrilin.advantage.services.AppLifeCycle
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import io.reactivex.Single
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class FireAuth(
    private val sharedPreferencesStore: SharedPreferencesStore,
    internetConnectivityMonitor: InternetConnectivityMonitor,
    appLifeCycle: AppLifeCycle,
    private val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val localLogs: LogBuffer,
    private val getTabletInfo: HardwareDetector,
    private val storedSystems: StoredSystems
) {
    /**
     * Holds the single pending delayed login; scheduleLogin disposes the old one before storing a
     * new one.
     */
    private var loginTimer: Disposable? = null
    /**
     * Written by the combined-state subscription and read inside the Firebase auth listener, so it
     * is marked volatile to keep writes visible across threads.
     */
    @Volatile
    private var deviceState: DeviceState = DeviceState.Disconnected
    private val tokenService = CameraService(OkHttpClient(), this)

    /**
     * Each BehaviorSubject replays its latest value to new subscribers; none has a value until
     * something is first published.
     */
    private val authStateSubject = BehaviorSubject.create<AuthState2>()
    private val tokenSubject = BehaviorSubject.create<String>()
    private val bearerSubject = BehaviorSubject.create<String>()
    private val errorSubject = BehaviorSubject.create<String>()
    private val tspSubject = BehaviorSubject.create<List<String>>()
    private val fireEnabledSubject = BehaviorSubject.create<Boolean>()

    init {
        // Seeds fireEnabledSubject from the stored flag; combineLatest emits nothing until every
        // source has emitted, so without this no DeviceState would be produced until
        // setFireEnabled is called from outside.
        setFireEnabled(sharedPreferencesStore.isRemoteEnabled())

        val appStates = appLifeCycle.wakeStates.distinctUntilChanged()
        val networkStates = internetConnectivityMonitor.connectionStates.distinctUntilChanged()
        val fireAuthEnabledStates = fireEnabledSubject.distinctUntilChanged()

        val transform: (AppState, ConnectionState, Boolean) -> DeviceState = { appState, connectionState, fireAuthEnabled ->
            if (appState == AppState.AWAKE && connectionState == ConnectionState.Connected && fireAuthEnabled) {
                DeviceState.Connected
            } else {
                DeviceState.Disconnected
            }
        }

        // The second distinctUntilChanged drops repeats of the combined result, so an input change
        // that leaves the outcome Disconnected does not call onLoginStateChanged again.
        Observable.combineLatest(appStates, networkStates, fireAuthEnabledStates, transform).
            distinctUntilChanged().
            subscribeObservableIo{state -> this.onLoginStateChanged(state)}
        firebaseAuth.addAuthStateListener { this.onAuthStateChanged(it) }
    }

    /**
     * Forces a token refresh, then publishes the token and bearer header before LoggedIn, so
     * subscribers reacting to LoggedIn already find a token. A null token publishes nothing. A
     * failure publishes LoggedOut and falls back to reAuthenticate.
     */
    private fun grabNewToken(user: FirebaseUser) {
            user.getIdToken(true)
                .addOnSuccessListener { tokenResult ->
                    tokenResult.token?.let { token ->
                        logDebug("grabNewTokenAndUpdateSubject - new token received")
                        tokenSubject.onNext(token)
                        bearerSubject.onNext("Bearer $token")
                        authStateSubject.onNext(AuthState2.LoggedIn(user.uid))

                        updateAllowedTsps(tokenResult.claims)
                    }
                }
                .addOnFailureListener { logDebug(it) ; publishLoggedOut(); logDebug("getNewToken - new token failed - try reAuthentication"); reAuthenticate() }

    }

    /**
     * Reads the tspIds claim and keeps only String entries, for example a list of "a", 3 and null
     * becomes just "a". A missing or non-list claim emits nothing, so subscribers keep the
     * previous list.
     */
    private fun updateAllowedTsps(claims: MutableMap<String, Any>) {
        val allowed = claims["tspIds"]
        if (allowed is List<*>) {
            val validTspIds = allowed.mapNotNull { it as? String }
            logDebug("Tsps we are allowed to access are - $validTspIds")
            tspSubject.onNext(validTspIds)
        }
    }

    /**
     * Both getters may return null, which startLoginProcess treats as having no account and
     * answers by creating one.
     */
    private fun getEmail() = sharedPreferencesStore.getRemoteUserName()
    private fun getPassword() = sharedPreferencesStore.getRemotePassword()

    /**
     * Non-Firebase exceptions are only logged and get no retry. Branch order matters: the network
     * check comes first, and the PASSWORD_LOGIN_DISABLED text check runs before any type check so
     * it wins whatever the exception type. The generic FirebaseAuthException branch comes after
     * the specific auth subclasses, which would otherwise be caught by it.
     */
    private fun handleAuthException(label: String, exception: Exception) {
        if (exception !is FirebaseException) {
            logDebug(exception)
        } else {
            FileLogger.getInstance()
                .writeToFile("firebase", "$label - $exception")
            logDebug(exception)
            val exceptionString = exception.toString()
            when {
                exception is FirebaseNetworkException -> { scheduleLogin(6, TimeUnit.SECONDS) ;  logDebug("$label - No connection to the server") }

                "PASSWORD_LOGIN_DISABLED" in exceptionString -> { logDebug("$label - Server is badly configured"); scheduleLogin(1, TimeUnit.MINUTES)  }

                // The stored credentials are replaced and a fresh account is registered; the old
                // account is no longer used.
                exception is FirebaseAuthInvalidCredentialsException -> { logDebug("$label - Invalid username + password combo - recreating both")
                    signOut()
                    createRandomCredentials()
                    createFirebaseUser()
                }

                exception is FirebaseAuthInvalidUserException -> { logDebug("$label - No valid user found need to create one")
                    createFirebaseUser()
                }

                exception is FirebaseAuthRecentLoginRequiredException -> { logDebug("$label - need to re-authenticate.")
                    scheduleLogin(6, TimeUnit.SECONDS)
                }

                exception is FirebaseAuthUserCollisionException -> { logDebug("$label - user collision - need to recreate user and password.")
                    signOut()
                    createRandomCredentials()
                    createFirebaseUser()
                }

                // Waits a minute before retrying and publishes an error code for subscribers of
                // errorSubject.
                exception is FirebaseTooManyRequestsException -> { logDebug("$label - accused of spamming server - stopping for 1 minute")
                    scheduleLogin(1, TimeUnit.MINUTES)
                    errorSubject.onNext("AA21")
                }

                // Only reports the SDK error code; no retry is scheduled from this branch.
                exception is FirebaseAuthException -> { logDebug("$label ${exception.errorCode}")
                    errorSubject.onNext("AA24-${exception.errorCode}")
                }

                else -> { logDebug("$label - other exception - $exception");  signOut(); scheduleLogin(6, TimeUnit.SECONDS) }
            }
        }
    }

    private fun logDebug(msg: Any) {
        // A new TaggedLogger is created on every call.
        TaggedLogger("FireAuth").logMessage(msg.toString())
    }

    private fun logError(msg: Any) {
        TaggedLogger("FireAuth").logError(msg.toString())
    }

    /**
     * Disposing first keeps at most one pending attempt: calling with 6 seconds and then with 1
     * minute leaves only the 1-minute login.
     */
    private fun scheduleLogin(delay: Long, timeUnit: TimeUnit) {
        logDebug("loginUser called delay: $delay, timeUnit: $timeUnit")
        loginTimer?.dispose()
        loginTimer = Single.just(true)
            .delay(delay, timeUnit)
            .subscribeSingleIo{startLoginProcess()}
    }

    /**
     * With no current user, the full login is retried after 2 minutes; a missing stored email or
     * password returns without scheduling anything.
     */
    private fun reAuthenticate() {
        logDebug("reAuthenticate")
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            scheduleLogin(2, TimeUnit.MINUTES)
            return
        }
        val email = getEmail() ?: return

        val password = getPassword() ?: return

        val credential = EmailAuthProvider.getCredential(email, password)

        // issuing re-auth.
        logDebug("running reauthenticate")
        // Success joins the normal path through onSignInSuccess; a failed task without an
        // exception ends with no further action.
        user.reauthenticate(credential).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onSignInSuccess()
                } else {
                    val exception = task.exception ?: return@addOnCompleteListener
                    handleAuthException("reAuthenticate", exception)
                }
            }
    }

    private fun publishLoggedOut() {
        authStateSubject.onNext(AuthState2.LoggedOut)
    }

    /**
     * When there is no current user this returns before the 55-minute reschedule. The next
     * scheduled run goes startLoginProcess, then tryLogin, finds the user still signed in, calls
     * reAuthenticate and comes back here with a fresh token.
     */
    private fun onSignInSuccess() {
        logDebug("signInSuccessful")
        localLogs.log("Signed in")
        val user = firebaseAuth.currentUser ?: return

        // When isAaServiceInstalled is true the plain ID token is used; otherwise the token is
        // first exchanged for a custom token carrying tsp claims.
        if (getTabletInfo.isAaServiceInstalled()) {
            grabNewToken(user)
        } else {
            fetchCustomToken(user)
        }

        scheduleLogin(55, TimeUnit.MINUTES)
    }

    private fun signOut() {
        localLogs.log("FireAuth - Signing out")
        // Signing out fires onAuthStateChanged, which publishes LoggedOut.
        firebaseAuth.signOut()
    }

    /**
     * If either stored value is missing, both are regenerated and a new account is registered,
     * replacing whatever was stored.
     */
    private fun startLoginProcess() {
        logDebug("startLoginProcess")
        val email = getEmail()
        val password = getPassword()
        if (email != null && password != null) {
            tryLogin(email, password)
        } else {
            createRandomCredentials()
            createFirebaseUser()
        }
    }

    /**
     * When a user is already signed in, that session is re-authenticated instead of signing in
     * again.
     */
    private fun tryLogin(email: String, password: String) {
        logDebug("tryLogin")
        try {
            if (firebaseAuth.currentUser != null) {
                logDebug("tryLogin - already logged in.")
                reAuthenticate()
                return
            }
            firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        onSignInSuccess()
                    } else {
                        publishLoggedOut()
                        task.exception?.let { handleAuthException("signInWithEmailAndPassword", it) }
                    }
                }
        } catch (error: NullPointerException) {
            logError("RunnableTryLogin - gms crash")
            publishLoggedOut()
            scheduleLogin(1, TimeUnit.MINUTES)
            AppUtils.logFatalError(error, "Runnable try login gms error")
        }
    }

    private fun createRandomCredentials() {
        // Generate a random email + password and store them in the app prefs.
        val email = UUID.randomUUID().toString().replace("-", "") + "@accounts.example"
        sharedPreferencesStore.setRemoteUserName(email)

        val password = UUID.randomUUID().toString().replace("-", "")
        sharedPreferencesStore.setRemotePassword(password)
    }

    /**
     * Connected schedules a login after 1 ms through the shared timer, replacing any pending
     * attempt. Disconnected publishes LoggedOut and cancels the pending attempt, but does not sign
     * out of Firebase.
     */
    private fun onLoginStateChanged(state: DeviceState) {
        deviceState = state
        if (state is DeviceState.Connected) {
            scheduleLogin(1, TimeUnit.MILLISECONDS)
        } else {
            logDebug("Setting Offline")
            publishLoggedOut()
            loginTimer?.dispose()
        }
    }

    private fun onAuthStateChanged(auth: FirebaseAuth) {
        // Also fires after signOut(), which queues a fresh login while the device is connected.
        if (auth.currentUser == null) {
            publishLoggedOut()
            if (deviceState is DeviceState.Connected) {
                scheduleLogin(1, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * Returns silently if either credential is missing. On success the Firebase SDK leaves the new
     * user signed in, so the normal onSignInSuccess path follows.
     */
    private fun createFirebaseUser() {
        logDebug("createFirebaseUser")
        val email = getEmail() ?: return
        val password = getPassword() ?: return

        logDebug("running createUserWithEmailAndPassword")
        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onSignInSuccess()
                } else {
                    task.exception?.let { handleAuthException("createFirebaseUser", it) }
                }
            }
    }

    /**
     * A failure here is only logged; the 55-minute login already scheduled by onSignInSuccess is
     * the next retry.
     */
    private fun fetchCustomToken(user: FirebaseUser) {
        user.getIdToken(true)
            .addOnSuccessListener { handleCustomTokenReceived(it) }
            .addOnFailureListener { onCustomTokenSignInFailed(it) }
    }

    private fun handleCustomTokenReceived(tokenResult: GetTokenResult) {
        logDebug("doSignInWithCustomToken - new token received")

        tokenResult.token?.let { token ->
            val tspIds = storedSystems.systemsCopy.map { (_, it) -> it?.rid }
            logDebug("Tsps we want to access = $tspIds")

            tokenService.generateCustomToken("Bearer $token", TspList(tspIds.filterNotNull()))
                .subscribeSingleWithError(::onCustomTokenGenerated, ::onCustomTokenFailure)
        }
    }

    private fun onCustomTokenGenerated(customToken: String) {
        // A response of "OK" means no custom token was issued, so the plain token path is used and
        // the tsp list is emptied.
        if (customToken == "OK") {
            logDebug("No valid claims so not using custom token")
            onCustomTokenLoginFailed()
        } else {
            firebaseAuth.signInWithCustomToken(customToken).addOnCompleteListener { onCustomTokenSignInComplete(it) }
        }
    }

    private fun onCustomTokenSignInComplete(task: Task<*>) {
        if (task.isSuccessful) {
            logDebug("Custom token login successful")
            onCustomTokenLoginSuccess()
        } else {
            onCustomTokenLoginFailed()
        }
    }

    /**
     * The empty list is published at once, while grabNewToken completes later; if that token's
     * claims contain tspIds, updateAllowedTsps then replaces the empty list.
     */
    private fun onCustomTokenLoginFailed() {
        firebaseAuth.currentUser?.let { grabNewToken(it) }

        logDebug("Custom token login NOT successful")
        tspSubject.onNext(emptyList())
    }

    /**
     * After signInWithCustomToken the current user is the custom-token user, so refreshing its
     * token picks up the tspIds claim.
     */
    private fun onCustomTokenLoginSuccess() {
        val user = firebaseAuth.currentUser ?: return
        grabNewToken(user)
    }

    private fun onCustomTokenFailure(error: Throwable) {
        logError(error)
        onCustomTokenLoginFailed()
    }

    /**
     * Logs only and changes no state.
     */
    private fun onCustomTokenSignInFailed(exception: Exception) {
        logDebug(exception)
        logDebug("doSignInWithCustomToken -  failed - no need to reAuthentication")
    }

    /**
     * Each getter returns the subject itself; a new subscriber receives the latest value
     * immediately.
     */
    fun getTspSubject(): BehaviorSubject<List<String>> = tspSubject
    fun getErrorSubject(): BehaviorSubject<String> = errorSubject
    fun getBearerSubject() = bearerSubject
    fun getAuthStateSubject() = authStateSubject
    fun getTokenSubject() = tokenSubject

    /**
     * Persists the flag and feeds it into the combined device state. False drives Disconnected,
     * which publishes LoggedOut and cancels the pending login. True triggers a login only while
     * the app is awake and connected.
     */
    fun setFireEnabled(enabled: Boolean) {
        sharedPreferencesStore.setRemoteEnabled(enabled)
        fireEnabledSubject.onNext(enabled)
    }
}
