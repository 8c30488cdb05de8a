/*
 * Keeps this device in sync with a Firebase Realtime Database tree keyed by a 28-character remote
 * id. Login and logout events from the remote-id service drive the cycle. Login derives the paths
 * and user id, then posts a start-up runnable to a background HandlerThread. On the TSP that
 * runnable pushes a full snapshot of MasterStore and adds command, logging and online listeners;
 * on a phone it listens to the remote data node instead. Logout removes the listeners, marks the
 * node offline and takes the database offline. MasterStore and the cloud mirror are shared with
 * listener callbacks and guarded by locking on the MasterStore class.
 */
package com.renrilin.advantage

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.di2.LogBuffer
import app.di2.subscribeObservableIo
import app.di2.subscribeObservableMain
import app.firebase.AuthState
import app.firebase.AuthState2
import app.firebase.FireAuth
import app.firebase.RemoteIdService
import com.renrilin.advantage.data.ChangeSet
import com.renrilin.advantage.data.CloudSnapshotData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.Snapshot
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.FileLogger
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.services.AppLifeCycle
import com.renrilin.advantage.uart.HandlerAircon
import com.renrilin.advantage.aircon.AirconFunctions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.subjects.BehaviorSubject
import lifecycle.AppState
import okhttp3.Request
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import timber.log.Timber
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Handles remote communications between the App or TSP and remote devices.
 * Work is posted to its own thread using a Looper Handler.
 */
class FirebaseComms(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    fireRemoteId: RemoteIdService,
    private val localLogs: LogBuffer,
    appLifeCycle: AppLifeCycle,
    private val getTabletInfo: HardwareDetector,
    fireAuth: FireAuth,
    sharedPreferencesStore: SharedPreferencesStore
) {

    /**
     * Set together by setUserIds from the remote id. Each is null when the id is absent or not
     * exactly 28 characters, and callers skip their work on null.
     */
    private var dataUrl: String? = null
    private var lightsUrl: String? = null
    private var tspIdListUrl: String? = null
    private var loggingAllowedUrl: String? = null

    /**
     * Kept so each listener can be detached later. Every add method first removes the previous
     * registration, so at most one listener of each kind is attached through these fields.
     */
    private var onlineRef: DatabaseReference? = null
    private var commandsRef: DatabaseReference? = null
    private var loggingRef: DatabaseReference? = null

    /**
     * Created anew in scheduleStartUp on every login, always on handlerThread's looper. It is null
     * until the first login, so every handler?.post or removeCallbacks before then does nothing.
     */
    private var handler: Handler? = null
    /**
     * The data reference that dataListener is attached to, so shutDown can detach it.
     */
    private var remoteListenerQuery: DatabaseReference? = null
    /**
     * Set by blockFirebase and cleared when the app goes to sleep. While it is true, the
     * phone-side connect paths and the phone branch of start-up do nothing.
     */
    private var firebaseBlocked = false
    /**
     * Holds the value userId had before setUserId replaced it. It is used only to decide whether
     * the id changed.
     */
    private val previousUserId = AtomicReference("")

    private val pushFullDataRunnable = PushFullDataRunnable()
    private val commandsListener = CommandsListener(sharedPreferencesStore)
    private val onlineListener = OnlineListener()
    /**
     * Copy of the data last pushed to the cloud. Diffing new data against it yields a ChangeSet of
     * only the changed values. PushFullDataRunnable clears it first so the next diff contains
     * everything.
     */
    private val cloudMirror = MasterData()

    /**
     * These nested classes are not inner, so they get the outer instance passed in explicitly.
     */
    private val commandCompletionListener = CommandCompletionListener(this)
    private val updateCompletionListener = UpdateCompletionListener(this)
    private val startUpRunnable = StartUpRunnable(this)

    private val loggingAllowedListener = LoggingAllowedListener()

    /**
     * True between a LoggedIn and a LoggedOut event. It gates command listening, aircon updates,
     * unpairing, TSP data retries and server time offset fetches.
     */
    private val connected = AtomicBoolean(false)
    private val handlerThread = HandlerThread("FirebaseHandlerThread", Process.THREAD_PRIORITY_BACKGROUND)

    private val dataListener = DataListener()
    private val tspDataListener = TspDataListener()
    private val connectRunnable = ConnectRunnable()
    private val tspDataRunnable = TspDataRunnable()

    /**
     * Mirrors the remote loggingAllowed flag. It starts false and stays false when the flag is
     * missing or unreadable, so no log, SSID or IP write happens until the server allows it.
     */
    private val logsEnabled = AtomicBoolean(false)
    private var remoteId: String? = null
    /**
     * Milliseconds added to the local clock to estimate server time, for command keys and command
     * expiry. It stays 0 until fetchServerTimeOffset reads a value.
     */
    private val serverTimeOffset = AtomicLong(0)

    /**
     * A BehaviorSubject, so a late subscriber gets the last state. The init block subscribes with
     * distinctUntilChanged, so an equal repeated state is not logged again.
     */
    private val connectionStateSubject: BehaviorSubject<LoginState?> = BehaviorSubject.create()
    val debugSubject: BehaviorSubject<String?> = BehaviorSubject.create()
    val tokenSubject: BehaviorSubject<String?> = BehaviorSubject.create()

    /**
     * Null until StartUpRunnable reads the "RemoteEnabled" preference, which defaults to true.
     * Every check compares with true, so null counts as disabled.
     */
    @JvmField
    var remoteEnabled: Boolean? = null

    init {

        // The thread must be running before scheduleStartUp builds a Handler on its looper.
        handlerThread.start()

        debugSubject.onNext("AA25")
        // disable local persistence
        val fireDatabase: FirebaseDatabase = FirebaseDatabase.getInstance()
        // Persistence must be switched off before the default instance is used for anything else,
        // otherwise Firebase throws DatabaseException. The exception is logged and construction
        // continues.
        try {
            fireDatabase.setPersistenceEnabled(false)
            fireDatabase.purgeOutstandingWrites()
         } catch (ex: DatabaseException) {
            CommonFuncs.logException(ex)
        }

        // Runs on the main thread and ignores repeated equal states. On logout, connected is
        // cleared first so guarded methods stop at once, then listeners are torn down, then the
        // URLs are nulled. On login, setUserIds must run before setUserId, because publishRemoteId
        // inside setUserId reads the remoteId set there.
        subscribeObservableMain(fireRemoteId.stateSubject.distinctUntilChanged(), onNext = fun(state: AuthState?) {
            if (state is AuthState.LoggedOut) {
                connected.set(false)
                connectionStateSubject.onNext(LoginState.LoggedOut)
                shutDown()
                setUserIds(null)
            } else if (state is AuthState.LoggedIn) {
                setUserIds(state.tspId)
                setUserId(state.userIdString)
                sharedPreferencesStore.setLastKnownFirebaseId(state.userIdString)
                localLogs.log("Uid changes event - uid = $userId")
                connected.set(true)
                scheduleStartUp()
                fetchFcmToken()
            }
        })

        // Only LoggedInWithTspId logs a connection type. Every other state, LoggedOut included,
        // emits the AA22 message.
        subscribeObservableMain(connectionStateSubject.distinctUntilChanged(), onNext = { state ->
            when (state) {
                is LoginState.LoggedInWithTspId -> {

                    debugSubject.onNext("AA26")

                    if (getTabletInfo.isAaServiceInstalled) {
                        localLogs.log("Connected as TSP")
                    } else {
                        localLogs.log("Connected as Phone")
                    }
                }
                else-> {
                    debugSubject.onNext("AA22 - No connection to internet, check wifi or router.")
                }
            }
        }
        )

        // Entering ASLEEP lifts any block and removes the ongoing remote-access notification.
        subscribeObservableIo(appLifeCycle.wakeStates.distinctUntilChanged(), onNext = fun(state: AppState?) {
            if (state == AppState.ASLEEP) {
                firebaseBlocked = false
                cancelNotification()
            }
        })

        // Each auth login refreshes the server time offset. The fetch itself does nothing unless
        // connected is already true.
        subscribeObservableIo(fireAuth.getAuthStateSubject(),  onNext = fun(state: AuthState2?) {
            if (state is AuthState2.LoggedIn) {
                fetchServerTimeOffset()
            }
        })
    }

    /**
     * Cancels the notification that showRemoteNotification posted under the same NOTIFICATION_ID.
     */
    private fun cancelNotification() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    /**
     * Clears pushPending, then replaces the handler and posts StartUpRunnable, so all start-up
     * work runs on FirebaseHandlerThread rather than the caller's thread.
     */
    private fun scheduleStartUp() {
        localLogs.log("onStartCommand - processing on thread " + Thread.currentThread().name)
        pushPending.set(false)
        handler = Handler(handlerThread.looper)
        handler?.post(startUpRunnable)
    }

    /**
     * Runs only on the TSP. It writes the Wi-Fi SSID under the logs path when logging is allowed,
     * then always starts the public IP lookup, which checks logsEnabled again in its own callback.
     */
    private fun pushDiagnosticData() {

        if (!getTabletInfo.isAaServiceInstalled) {
            return
        }

        localLogs.log("pushDiagnosticData")

        var ssid: String? = null

        try {
            val wifiManager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as? WifiManager

            // connectionInfo can fail or be unavailable. Any exception is recorded and the SSID
            // falls back to an empty string below.
            if (wifiManager != null && wifiManager.isWifiEnabled) {

                val wifiInfo = wifiManager.connectionInfo
                ssid = wifiInfo.ssid
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        if (ssid == null) {
            ssid = ""
        }

        var path: String
        // Needs both a user id and server permission to log. An empty logsUrl for this package
        // also skips the write.
        if (userId.get().isNotEmpty() && logsEnabled.get()) {
            val url = logsUrl
            if (url.isNotEmpty()) {
                val fireDatabase: FirebaseDatabase = FirebaseDatabase.getInstance(url)
                path = logsPath(userId.get())
                val reference: DatabaseReference = fireDatabase.getReference(path)
                // WifiManager reports the SSID wrapped in double quotes, so they are removed
                // before storing.
                val ssidStripped = ssid.replace("\"", "")
                reference
                    .child("ssid")
                    .setValue(ssidStripped)
            }
        }

        fetchPublicIp()

    }

    private fun fetchPublicIp() {

        // The URL can be overridden by the "ipify.url" system property. enqueue runs the callbacks
        // on OkHttp's threads, not the handler thread.
        val publicIpRequest: Request = Request.Builder().url(System.getProperty("ipify.url", "http://api.ipify.org"))
            .build()

        okHttpClient.newCall(publicIpRequest)
            .enqueue(object : Callback {
                // A failed lookup is only printed; nothing is retried.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {

                    if (response.isSuccessful) {

                        // The body is read once as text. A read failure leaves ipAddress null, and
                        // the response is still closed at the end.
                        response.body?.let { body ->
                            val ipAddress: String? = try {
                                body.string()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                null
                            }
                            ipAddress?.also {
                                localLogs.log("IP adddress is : $it")
                                if (logsEnabled.get()) {
                                    val url = logsUrl
                                    if (url.isNotEmpty()) {
                                        val fireDatabase: FirebaseDatabase = FirebaseDatabase.getInstance(url)
                                        // Uses the current static userId. logsPath returns the
                                        // literal "error" for an id that is not 28 characters.
                                        val path: String = logsPath(userId.get())
                                        val reference: DatabaseReference = fireDatabase.getReference(path)

                                        reference
                                            .child("ip")
                                            .setValue(it)
                                    }
                                }
                            }
                        }
                    }
                    response.close()
                }
            })
    }

    /**
     * A null id nulls all four URLs, which is how logout disables every path-based operation.
     */
    private fun setUserIds(remoteId: String?) {
        this.dataUrl = buildUrl(DATA_PATH, remoteId)
        this.lightsUrl = buildUrl(LIGHTS_PATH, remoteId)
        this.tspIdListUrl = buildUrl(TSP_ID_LIST_PATH, remoteId)
        this.loggingAllowedUrl = buildUrl(LOGGING_ALLOWED_SETTING_PATH, remoteId)
        this.remoteId = remoteId
    }

    /**
     * Paths are bucketed by the id's first character. An id whose first character is K gives
     * "data/K/" followed by the full id. Any id whose length is not 28 gives null.
     */
    private fun buildUrl(
        path: String,
        id: String?
    ): String? {
        return if (id != null && id.length == 28) {
            path + id[0] + "/" + id
        } else {
            null
        }
    }

    /**
     * Same bucketing as buildUrl. Instead of null it returns the plain string "error" when the id
     * is empty or not 28 characters.
     */
    private fun logsPath(remoteId: String): String {
        return if (remoteId.isNotEmpty() && remoteId.length == 28) {
            val courtId = remoteId.substring(0, 1)
            TSP_LOGS_PATH + courtId + "/" + remoteId
        } else {
            "error"
        }
    }

    private fun linksByTspIdPath(remoteId: String): String {
        return if (remoteId.isNotEmpty() && remoteId.length == 28) {
            val courtId = remoteId.substring(0, 1)
            LINKS_BY_TSP_ID_PATH + courtId + "/" + remoteId
        } else {
            "error"
        }
    }

    /**
     * Unlike the other path builders, this accepts any non-empty id regardless of length. It
     * returns null for null or empty.
     */
    private fun commandsPath(remoteId: String?): String? {
        return if (remoteId != null && remoteId.isNotEmpty()) {
            val courtId = remoteId.substring(0, 1)
            COMMANDS_PATH + courtId + "/" + remoteId
        } else {
            null
        }
    }

    val isConnected: Boolean
        get() = connected.get()

    /**
     * Only records the flag. It takes effect on the next connectToRemoteId, connectToRemoteTspData
     * or start-up run.
     */
    fun blockFirebase(blocked: Boolean) {
        localLogs.log("BlockedFirebase - $blocked")
        firebaseBlocked = blocked
    }

    /**
     * Crashlytics is tagged with the new id on every call. Only a real change on the TSP stores
     * the id through HandlerAircon and publishes LoggedInWithTspId.
     */
    private fun setUserId(userIdString: String?) {
        previousUserId.set(userId.get())
        userId.set(userIdString)

        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setUserId(userId.get())

        if (previousUserId.get() == userId.get()) {
            localLogs.log("userId has not changed")
        } else {
            localLogs.log("userId has changed")
            if (getTabletInfo.isAaServiceInstalled) {
                HandlerAircon.getInstance().storeSystemRid(context, userId.get())
                publishRemoteId()
            }
        }
    }

    /**
     * Recreating the channel with the same id on each start-up is harmless on Android. The
     * notification is ongoing and not auto-cancelled, so only cancelNotification removes it.
     */
    private fun showRemoteNotification() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Remote", NotificationManager.IMPORTANCE_LOW)
        notificationManager.createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_arrows)
            .setContentTitle("Remote Access Enabled")
            .setAutoCancel(false)
            .setOngoing(true)
            .setChannelId(NOTIFICATION_CHANNEL_ID)
        // Build the notification and issues it with notification manager.
        notificationManager.notify(NOTIFICATION_ID, notification.build())

    }

    /**
     * Zero-pads to 15 digits so the keys sort lexically in numeric order. For example, 123456789
     * becomes ":000000123456789". CommandsListener reverses this with parseTimestampString.
     */
    private fun formatTimestampKey(timeStamp: Long): String {

        val formattedNumber = "%015d".format(timeStamp)

        // Key is ':' followed by the zero-padded timestamp
        return ":$formattedNumber"
    }

    /**
     * Only logs the outcome of a command write; failures are not retried.
     */
    private class CommandCompletionListener constructor(
        val firebaseComms: FirebaseComms
    ) : DatabaseReference.CompletionListener {
        override fun onComplete(
            databaseError: DatabaseError?,
            databaseReference: DatabaseReference
        ) {
            if (databaseError != null) {
                firebaseComms.localLogs.log("sendCommand Error " + databaseError.message)
            } else {
                firebaseComms.localLogs.log("sendCommand Success")
            }
        }
    }

    /**
     * A one-shot read of noOfPairedAccounts. A present Long is stored in MasterStore under the
     * class lock, then broadcast locally with the same string as both action and extra key.
     * Missing or null values do nothing.
     */
    inner class PairedAccountsListener : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Timber.d("ValueEventListenerGoogleHomeNoOfPairedAccounts - onDataChange called")
            if (dataSnapshot.exists()) {
                val noOfPairedAccounts = dataSnapshot.getValue(Long::class.java)
                if (noOfPairedAccounts != null) {
                    synchronized(MasterStore::class.java) {
                        MasterStore.getInstance().googleHomeNoOfPairedAccounts.set(noOfPairedAccounts)
                    }

                    val intent = Intent("com.renrilin.advantage.googleHomeNoOfPairedAccountsUpdate")
                    intent.putExtra("com.renrilin.advantage.googleHomeNoOfPairedAccountsUpdate", noOfPairedAccounts)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }
            }
        }

        /**
         * Cancellation is ignored, so the paired count keeps its last value.
         */
        override fun onCancelled(databaseError: DatabaseError) {

        }
    }

    /**
     * Each child of the query result is a links entry whose tspId matched. Its key is removed from
     * the links node. The removals are issued without completion listeners.
     */
    inner class UnpairAccountsListener : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Timber.d("ValueEventListenerGoogleHomeUnpairAccounts - onDataChange called")
            if (dataSnapshot.hasChildren()) {
                val fireDatabase = FirebaseDatabase.getInstance(firebaseUrl)
                val reference= fireDatabase.getReference().child(LINKS_PATH)

                for (data in dataSnapshot.children) {
                    val userId = data.key
                    if (userId != null) {
                        Timber.d(LOG_TAG, "ValueEventListenerGoogleHomeUnpairAccounts - removing - $userId")
                        reference.child(userId).removeValue()
                    }
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {

        }
    }

    /**
     * Emits only when a non-empty remoteId has been set by setUserIds.
     */
    private fun publishRemoteId() {
        if (remoteId?.isNotEmpty() == true) {
            connectionStateSubject.onNext( LoginState.LoggedInWithTspId(remoteId!! ));
        }
    }

    /**
     * The online listener is detached before online is written false. Otherwise OnlineListener,
     * which rewrites true whenever remote is enabled and online reads false, would undo the write.
     * If getInstance throws, the method returns after recording it, leaving the data listener,
     * pending runnables and online state of the database as they were.
     */
    private fun shutDown() {
        localLogs.log("shutDown")

        val onlineRef = onlineRef
        if (onlineRef != null) {
            removeOnlineListener()
            onlineRef.setValue(false)
        }

        removeCommandListener()
        removeLoggingAllowedListener()

        var fireDatabase: FirebaseDatabase
        try {
            fireDatabase = FirebaseDatabase.getInstance()
        } catch (ex: IllegalStateException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            return
        }

        if (remoteListenerQuery != null) {
            remoteListenerQuery?.removeEventListener(dataListener)
            remoteListenerQuery = null
        }

        // Only pushFullDataRunnable and connectRunnable are cancelled here.
        handler?.removeCallbacks(pushFullDataRunnable)
        handler?.removeCallbacks(connectRunnable)

        // On the TSP the static user id is cleared, so later guarded calls see a blank id. On a
        // phone it keeps its last value.
        if (getTabletInfo.isAaServiceInstalled) {
            userId.set("")
        }

        try {
            // Pending writes are dropped before going offline, so nothing queued is sent on the
            // next goOnline.
            fireDatabase.purgeOutstandingWrites()
            fireDatabase.goOffline()
        } catch (ex: DatabaseException) {
            CommonFuncs.logException(ex)
        }
    }

    /**
     * Reads from the package-selected home database, not the default instance, using the static
     * userId as the TSP id.
     */
    fun getNoOfPairedAccounts() {
        val fireDatabase = FirebaseDatabase.getInstance(firebaseUrl)

        val query = fireDatabase.getReference(linksByTspIdPath(userId.get())).child("noOfPairedAccounts")
        query.addListenerForSingleValueEvent(PairedAccountsListener())
    }

    /**
     * Requires a user id, a live connection and remoteEnabled exactly true. The links query is
     * answered later by UnpairAccountsListener, while the linksByTspId entry below is removed
     * straight away without waiting for it.
     */
    fun unpairAllGoogleHomeAccounts() {
        val userId = userId.get()

        if (userId.isEmpty()) {
            localLogs.log("unpairAllGoogleHomeAccounts - blank userId.")
            return
        }

        if (!connected.get()) {
            localLogs.log("unpairAllGoogleHomeAccounts - not connected.")
            return
        }

        if (remoteEnabled != true) {
            localLogs.log("unpairAllGoogleHomeAccounts - remote not enabled.")
            return
        }

        localLogs.log("unpairAllGoogleHomeAccounts - Start un-pairing")

        val fireDatabase = FirebaseDatabase.getInstance(firebaseUrl)
        val rootReference = fireDatabase.getReference()

        val query = rootReference.child(LINKS_PATH).orderByChild("tspId").equalTo(userId)
        query.addListenerForSingleValueEvent(UnpairAccountsListener())

        // reset the pairing
        rootReference.child(linksByTspIdPath(userId)).removeValue()
    }

    /**
     * Selected by application package name. Any package not listed falls back to the beta URL.
     */
    private val firebaseUrl: String
        get() {
            var url = BETA_HOME_URL

            when (context.packageName) {
                "com.renrilin.advantage.zone10" -> url = ZONE10_HOME_URL
                "com.renrilin.advantage.ezone" -> url = EZONE_HOME_URL
                "com.renrilin.advantage.myair5" -> url = MYPLACE_HOME_URL
            }

            return url
        }

    /**
     * Unlisted packages get an empty string, and every caller treats an empty logs URL as "do not
     * log".
     */
    private val logsUrl: String
        get() {
            var url = ""

            when (context.packageName) {
                "com.renrilin.advantage.zone10" -> url = ZONE10_LOGS_URL
                "com.renrilin.advantage.ezone" -> url = EZONE_LOGS_URL
                "com.renrilin.advantage.myair5" -> url = MYPLACE_LOGS_URL
                "com.renrilin.advantage.myair4" -> url = MYAIR4_LOGS_URL
                "com.dair.anywair" -> url = ANYWAIR_LOGS_URL
            }

            return url
        }

    /**
     * On success the token is stored in the static fcmToken and emitted on tokenSubject. Failures
     * and null tokens are only logged.
     */
    private fun fetchFcmToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener<String?> { task ->
                if (!task.isSuccessful) {
                    Timber.d("FCM - getInstance failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new token
                val token = task.result
                if (token == null) {
                    Timber.d("FCM - getInstance failed token is null")
                    return@OnCompleteListener
                }
                fcmToken.set(token)
                tokenSubject.onNext( token)

                Timber.d("FCM - token: $token")
            })
    }

    /**
     * Phone-side entry point, run from ConnectRunnable. When not blocked and the data URL exists,
     * it publishes the TSP id and attaches dataListener for continuous updates to the whole data
     * node.
     */
    fun connectToRemoteId() {

        if (firebaseBlocked ) {
            localLogs.log("connectToRemoteID - firebaseIsBlocked")
            return
        }

        dataUrl?.takeIf { it.isNotEmpty() }?.let {
            localLogs.log("connectToRemoteID - listening")
            publishRemoteId()

            val fireDatabase = FirebaseDatabase.getInstance()
            val dataReference = fireDatabase.getReference(it)
            dataReference.addValueEventListener(dataListener)
            remoteListenerQuery = dataReference
        } ?: let { localLogs.log("connectToRemoteID - remoteID empty") }
    }


    /**
     * TSP-side one-shot read of its own data node. TspDataListener then compares the node with
     * local data and writes back any differences.
     */
    fun connectToRemoteTspData() {

        if (firebaseBlocked ) {
            localLogs.log("connectToRemoteTSPData - firebaseIsBlocked")
            return
        }
        dataUrl?.takeIf { it.isNotEmpty() }?.let {
            Timber.d("DBGS connectToRemoteTSPData - listening")
            localLogs.log("connectToRemoteTSPData - listening")

            val fireDatabase = FirebaseDatabase.getInstance()
            val dataReference = fireDatabase.getReference(it)
            dataReference.addListenerForSingleValueEvent(tspDataListener)
        } ?: let { localLogs.log("connectToRemoteTSPData - remoteID empty") }
    }



    /**
     * Only detaches the listener and forgets the reference. It does not change the stored online
     * value.
     */
    private fun removeOnlineListener() {
        onlineRef?.let {
            it.removeEventListener(onlineListener)
            localLogs.log("removeOnlineListener - removing online listener")
            onlineRef = null
        }
    }

    /**
     * Marks this data node online and registers a server-side onDisconnect that writes false when
     * the connection drops. OnlineListener then keeps the value true while remote is enabled.
     */
    private fun addOnlineListener() {
        removeOnlineListener()
        dataUrl?.let {

            if (it.isEmpty()) {
                return
            }

            val fireDatabase = FirebaseDatabase.getInstance()
            val rootReference = fireDatabase.getReference(it)
            val onlineReference = rootReference.child("online")
            localLogs.log("addOnlineListener - adding online listener")
            onlineReference.addValueEventListener(onlineListener)
            onlineReference.setValue(true)
            val onDisconnect = onlineReference.onDisconnect()
            onDisconnect.setValue(false) { databaseError, databaseReference ->
                if (databaseError != null) {
                    localLogs.log("error establishing online onDisconnect event" + databaseError.message)
                } else {
                    localLogs.log("online onDisconnect event successfully established")
                }
            }
            onlineRef = onlineReference
        }
    }

    /**
     * Detaches the commands listener, if one is attached, and forgets its reference.
     */
    private fun removeCommandListener() {
        commandsRef?.run {
            removeEventListener(commandsListener)
            commandsRef = null
        }
    }

    /**
     * Detaches the loggingAllowed listener, if one is attached, and forgets its reference.
     */
    private fun removeLoggingAllowedListener() {

        loggingRef?.let {

            it.removeEventListener(loggingAllowedListener)
            localLogs.log("removeLoggingAllowedListener - removing loggingAllowed listener")
            loggingRef = null
        }
    }

    /**
     * Needs a user id and a live connection. The listener watches commands/<first char>/<userId>,
     * the node that sendCommand on other devices writes into.
     */
    private fun addCommandListener() {

        val userId = userId.get()
        if (userId.isEmpty()) {
            localLogs.log("addCommandListener - blank userId")
            return
        }

        if (!connected.get()) {
            localLogs.log("addCommandListener - not connected.")
            return

        }
        removeCommandListener()
        val commandsPath = commandsPath(FirebaseComms.userId.get())

        commandsPath?.let {
            val dbInstance = FirebaseDatabase.getInstance()
            val commandsReference = dbInstance.getReference(it)
            commandsReference.addValueEventListener(commandsListener)
            commandsRef = commandsReference
        }
    }

    /**
     * Watches the loggingAllowed child of the logging setting node for this remote id. That value
     * drives logsEnabled.
     */
    private fun addLoggingAllowedListener() {
        removeLoggingAllowedListener()
        loggingAllowedUrl?.let {
            val dbInstance = FirebaseDatabase.getInstance()
            val rootReference = dbInstance.getReference(it)
            val loggingRef = rootReference.child("loggingAllowed")
            localLogs.log("addLoggingAllowedListener - adding loggingAllowed listener")
            loggingRef.addValueEventListener(loggingAllowedListener)
            this.loggingRef = loggingRef
        }
    }

    /**
     * TSP-only push of incremental changes. The diff against cloudMirror runs under the
     * MasterStore lock so listener callbacks cannot change the mirror mid-diff. Multi-path updates
     * go out in one updateChildren call, while set-value entries are written one key at a time.
     */
    fun sendAirconUpdate(newMasterData: MasterData?, includeDebug: Boolean) {

        if (!getTabletInfo.isAaServiceInstalled) {
            localLogs.log("sendAirconUpdate - not on TSP or remote access disabled.")
            return
        }

        if (userId.get().isEmpty()) {
            localLogs.log("sendAirconUpdate - blank userId.")
            return
        }

        if (!connected.get()) {
            localLogs.log("sendAirconUpdate - not connected.")
            return
        }

        if (remoteEnabled != true) {
            localLogs.log("sendAirconUpdate - remote not enabled.")
            return
        }

        val change = ChangeSet()

        synchronized(MasterStore::class.java) {
            cloudMirror.update(newMasterData, change)

            // Returning inside synchronized releases the lock. No write is made when the diff is
            // empty.
            if (change.updateChildrenStore.isEmpty() && change.setValueStore.isEmpty()) {
                localLogs.log("sendAirconUpdate - no changes to send.")
                return
            }
            val dataUrl = dataUrl
            if (dataUrl == null) {
                localLogs.log("sendAirconUpdate - dataUrl is null.")
                return
            }
            val fireDatabase = FirebaseDatabase.getInstance()
            val dataReference = fireDatabase.getReference(dataUrl)
            localLogs.log("sendAirconUpdate - changes to send.")

            Timber.d(LOG_TAG, "sendAirconUpdate sending update - " + change.updateChildrenStore.keys + " " + change.updateChildrenStore.values)
            FileLogger.getInstance().writeToFile("firebase", "sendUpdateJSON " + change.updateChildrenStore.keys)
            if (change.updateChildrenStore.isNotEmpty()) {
                dataReference.updateChildren(change.updateChildrenStore, updateCompletionListener)

                if (includeDebug) {
                    val stringBuilder = StringBuilder()
                    var noKeys = true

                    // The debug line skips keys containing rssi, measuredTemp or sensors, as well
                    // as null values. For example, keys a=1 and rssi=5 yield "a=1".
                    for (key in change.updateChildrenStore.keys) {

                        if (!key.contains("rssi") && !key.contains("measuredTemp") && !key.contains("sensors")) {
                            if (change.updateChildrenStore[key] != null) {
                                if (!noKeys) {
                                    stringBuilder.append(", ")
                                }
                                stringBuilder.append(key)
                                stringBuilder.append("=")
                                stringBuilder.append(change.updateChildrenStore[key])
                                noKeys = false
                            }
                        }
                    }
                    val stringToLog = stringBuilder.toString()

                    if (stringToLog.isNotEmpty()) {
                        sendDebugLog(stringToLog, "S")
                    }
                }

            }

            if (change.setValueStore.isNotEmpty()) {
                for (key in change.setValueStore.keys) {
                    dataReference.child(key).setValue(change.setValueStore[key], updateCompletionListener)

                    if (includeDebug) {
                        sendDebugLog("$key=${change.setValueStore[key]}", "S")
                    }
                }
            }
        }
    }


    /**
     * The command is stored as "request?message" under
     * commands/<bucket>/<remoteId>/<userId>/<timestamp key>. The TSP's CommandsListener splits it
     * at the first "?". The key uses server-adjusted time so expiry is judged on a common clock.
     */
    fun sendCommand(request: String, message: String) {
        localLogs.log("sending command - $request")
        val userId = userId.get() ?: return
        val fireDatabase = FirebaseDatabase.getInstance()

        val dataReference = fireDatabase.getReference(commandsPath(remoteId) + "/" + userId)
        val key = formatTimestampKey(System.currentTimeMillis() + serverTimeOffset.get())
        dataReference.child(key).setValue("$request?$message", commandCompletionListener)
    }

    /**
     * A one-shot read of the database's own clock offset. It does nothing when not connected. A
     * null read leaves the previous offset in place.
     */
    fun fetchServerTimeOffset() {

        if (connected.get() ) {

            val fireDatabase = FirebaseDatabase.getInstance()

            val offsetReference = fireDatabase.getReference(".info/serverTimeOffset")

            offsetReference.addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onCancelled(error: DatabaseError) {
                    System.err.println("Listener was cancelled")
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    synchronized(MasterStore::class.java) {
                        try {

                            val timeOffset = dataSnapshot.getValue(Long::class.java)
                            if (timeOffset != null) {
                                serverTimeOffset.set(timeOffset)
                            }

                        } catch (e: NullPointerException) {
                            // Fall back to no offset
                            serverTimeOffset.set(0)
                        }
                    }
                }
            })
        }
    }

    /**
     * Replaces any pending retry with a new one 10 s later. It does nothing before the first login
     * has created the handler.
     */
    fun scheduleTspDataRetry() {
        handler?.let {
            it.removeCallbacks(tspDataRunnable)
            it.postDelayed(tspDataRunnable, 10000)
        }
    }

    /**
     * Every failed write is reported to Crashlytics with the current user id. Codes -7 and -6 are
     * also written to the local log.
     */
    private class UpdateCompletionListener constructor(val firebaseComms: FirebaseComms) :
        DatabaseReference.CompletionListener {
        override fun onComplete(
            firebaseError: DatabaseError?,
            firebase: DatabaseReference
        ) {

            if (firebaseError != null) {
                FileLogger.getInstance().writeToFile("FirebaseComms", "sendUpdateJSON DatabaseError " + firebase.ref + " " + firebaseError)
                val uid: String = userId.get()
                val error: String = firebaseError.toString()
                reportCrash(uid, error)
                val code = firebaseError.code
                // Only these two codes reach the local log; other errors go to the file log and
                // Crashlytics only.
                if (code == -7 || code == -6) {
                    firebaseComms.localLogs.log("sendAirconUpdate - $firebaseError")
                }
            } else {
                FileLogger.getInstance().writeToFile("firebase", "Sent " + firebase.ref)
            }
        }
    }

    /**
     * Each child of the commands node is keyed by the sender's id and holds timestamp-keyed
     * commands. A sender is accepted if its key is in the cloud mirror's deviceIdsV2, or is
     * googleHome or alexa while the voice assistant setting is on. Every processed command key is
     * deleted afterwards, whether it ran, expired or was rejected.
     */
    inner class CommandsListener constructor(private val sharedPreferencesStore: SharedPreferencesStore) :
        ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Timber.d("ValueEventListenerCommands called")
            if (dataSnapshot.hasChildren()) {
                for (commandsKeyAndValue in dataSnapshot.children) {
                    Timber.d(LOG_TAG, "ValueEventListenerCommands commandsKeyAndValue - $commandsKeyAndValue")
                    val keysToRemove = HashMap<String, Any?>()
                    val friendKey: String?

                    synchronized(MasterStore::class.java) {
                        val voiceAssistantEnabled = sharedPreferencesStore.isGoogleHomeEnabled()
                        val deviceIdsV2 = cloudMirror.system.deviceIdsV2 ?: HashMap()
                        val key = commandsKeyAndValue.key
                        friendKey = if (key != null && (deviceIdsV2.containsKey(key)
                                    || key == "googleHome" && voiceAssistantEnabled
                                    || key == "alexa" && voiceAssistantEnabled)) {
                            key
                        } else {
                            null
                        }
                    }

                    // A sender whose value is not a string map is skipped entirely, and its
                    // entries are not deleted.
                    val commands: HashMap<String, String>? = try {
                        commandsKeyAndValue.getValue(STRING_MAP_TYPE)
                    } catch (e: ClassCastException) {
                        e.printStackTrace()
                        continue
                    }

                    if (commands != null && commands.keys.size > 0) {
                        for (commandKey in commands.keys) {
                            // Commands older than the timeout are ignored
                            var expired = false
                            // Only keys of the form ":" plus at least 15 characters can expire.
                            // For example, with key ":000000000100000" and a server-adjusted time
                            // of 400000, the age is 300000, which is over 180000, so the command
                            // is dropped. A key that fails to parse counts as not expired.
                            if (commandKey.startsWith(":") && commandKey.length > 15) {
                                try {
                                    val timeStamp = parseTimestampString(commandKey)
                                    expired = System.currentTimeMillis() + serverTimeOffset.get() - timeStamp > ONLINE_TIMEOUT_MS
                                } catch (e: Exception) {
                                    expired = false
                                }
                            }

                            val command = commands[commandKey]
                            if (friendKey != null && !expired) {
                                if (command != null && command.contains("?")) {
                                    val index = command.indexOf("?")
                                    if (index < command.length + 2) {
                                        val request = command.substring(0, index)
                                        val message = command.substring(index + 1)
                                        localLogs.log("command received - $request")
                                        AppUtils.dispatchJsonMessage(context, request, message, true)
                                    }
                                }
                                if (command != null) {
                                    // Tags the debug log by origin: XT for alexa, GT for
                                    // googleHome, R for any device sender.
                                    when (commandsKeyAndValue.key) {
                                        "alexa" -> sendDebugLog(command, "XT")
                                        "googleHome" -> sendDebugLog(command, "GT")
                                        else -> sendDebugLog(command, "R")
                                    }
                                }
                            }
                            // A null value in updateChildren deletes the child, so the command
                            // cannot run twice.
                            keysToRemove[commandKey] = null
                        }
                    }

                    if (friendKey == null) {
                        localLogs.log("command - not on friends list")
                    }
                    Timber.d("ValueEventListenerCommands - $keysToRemove")
                    if (keysToRemove.size > 0) {
                        commandsKeyAndValue.ref.updateChildren(keysToRemove) { databaseError, _ ->
                            if (databaseError != null) {
                                localLogs.log("Error deleting - " + databaseError.message)
                            }
                        }
                    }
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            localLogs.log("ValueEventListenerCommands - " + databaseError.message)
        }
    }

    /**
     * Phone-side connect. It is posted by StartUpRunnable and re-posted 1 s after DataListener is
     * cancelled.
     */
    private inner class ConnectRunnable : Runnable {
        override fun run() {
            connectToRemoteId()
            addLoggingAllowedListener()
        }
    }

    /**
     * Skips the read after logout.
     */
    private inner class TspDataRunnable : Runnable {
        override fun run() {

            if (!connected.get()) {
                return
            }
            connectToRemoteTspData()
        }
    }

    /**
     * TSP full push. It waits, rechecking every 3 s, until MasterStore.commsState is 3. It then
     * rebuilds the mirror from scratch so the change set holds every current value, and adds
     * explicit null deletes for stale remote entries. After writing, it attaches the command,
     * diagnostic and online machinery.
     */
    inner class PushFullDataRunnable : Runnable {
        override fun run() {

            localLogs.log("RunnablePushFullData running")
            if (userId.get().isEmpty()) {
                localLogs.log("RunnablePushFullData - blank userId")
                return
            }

            if (MasterStore.commsState.get() != 3) {
                localLogs.log("RunnablePushFullData - not full data yet - re-scheduling")

                handler?.removeCallbacks(pushFullDataRunnable)
                handler?.postDelayed(pushFullDataRunnable, 3000)
                return
            }

            addLoggingAllowedListener()

            val dataUrl = dataUrl
            if (dataUrl != null && dataUrl.isNotEmpty()) {
                localLogs.log("pushFullData")

                val fireDatabase = FirebaseDatabase.getInstance()
                val rootReference = fireDatabase.getReference(dataUrl)
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    val changeSet = ChangeSet()

                    this@FirebaseComms.cloudMirror.clear()
                    this@FirebaseComms.cloudMirror.update(
                        masterStore.masterData,
                        changeSet
                    )

                    // Deletes aircon slots above the current count. For example, noOfAircons 2
                    // deletes ac4 then ac3. A count of 4 or more deletes nothing.
                    masterStore.masterData.system.noOfAircons?.let { noOfAircons ->
                        if (noOfAircons < 4) {
                            for (i in 4 downTo masterStore.masterData.system.noOfAircons!! + 1) {
                                changeSet.setPath("/aircons/")
                                changeSet.addSetValue("ac$i", null)
                            }
                        }
                    }

                    for (key in masterStore.masterData.aircons.keys) {

                        val aircon = masterStore.getAircon(key)

                        aircon?.let { aircon ->
                            val noOfZones = aircon.info.noOfZones ?: 0
                            // Deletes zone keys from 10 down to one above noOfZones. With 7 zones
                            // it deletes zones 10, 9 and 8. A missing count is treated as 0, which
                            // clears all ten.
                            for (i in 10 downTo noOfZones + 1) {
                                changeSet.setPath("/aircons/" + key + "/zones/")
                                changeSet.addSetValue(ZoneData.getZoneKey(i), null)
                            }
                        }
                    }

                    // Any snapshot id in 1..MAX_NO_SNAPSHOTS absent locally is deleted remotely.
                    for (i in 1..Snapshot.MAX_NO_SNAPSHOTS) {
                        val key = Snapshot.generateSnapshotID(i)
                        if (masterStore.masterData.snapshots[key] == null) {
                            changeSet.setPath("/snapshots/")
                            changeSet.addSetValue(key, null)
                        }
                    }


                    masterStore.masterData.myLights.lights?.let { lights ->
                        for (entry in lights.entries) {
                            val key = entry.key ?: continue
                            val light = entry.value

                            // A light whose relay is null gets its remote relay field deleted, so
                            // an old relay value does not linger.
                            if (light != null) {
                                if(light.relay == null ) {
                                    changeSet.setPath("/myLights/lights/$key/")
                                    changeSet.addSetValue("relay", null)
                                }
                            }
                        }
                    }

                    // Scene ids s10001 to s10012 that are not in the local scenesOrder are
                    // deleted. scenesOrder must be non-null here.
                    for (scene_id in 10001..10012) {
                        val key = "s$scene_id"

                        if(!masterStore.masterData.myScenes.scenesOrder!!.contains(key)) {
                            changeSet.setPath("/myScenes/scenes/")
                            changeSet.addSetValue(key, null)
                        }
                    }
                    changeSet.setPath("/myLights/scenes/")
                    changeSet.addSetValue("", null)
                    changeSet.setPath("/myLights/")
                    changeSet.addSetValue("scenesOrder", null)

                    for (i in 10001..10004) {
                        val key = "t$i"

                        // Alarm ids t10001 to t10004 that are not in alarmsOrder are deleted.
                        // alarmsOrder must be non-null here.
                        if(!masterStore.masterData.myLights.alarmsOrder!!.contains(key)) {
                            changeSet.setPath("/myLights/alarms/")
                            changeSet.addSetValue(key, null)
                        }
                    }

                    // Remove the logo PIN from the remote data
                    changeSet.setPath("/system/")
                    changeSet.addSetValue("logoPin", null)

                    changeSet.updateSystemPath()
                    // deviceIds is added on every full push, whether or not it changed.
                    changeSet.addSetValue("deviceIds", masterStore.masterData.system.deviceIds)

                    if (changeSet.updateChildrenStore.isNotEmpty() || changeSet.setValueStore.isNotEmpty()) {

                        // Unlike sendAirconUpdate, these writes carry no completion listener, so
                        // failures are not logged.
                        rootReference.updateChildren(changeSet.updateChildrenStore)

                        for (key in changeSet.setValueStore.keys) {
                            rootReference.child(key).setValue(changeSet.setValueStore[key])
                        }


                    } else {
                        localLogs.log("RunnablePushFullData - no data to send - re-scheduling")
                        handler?.removeCallbacks(pushFullDataRunnable)
                        // Retries after 2 s when there is nothing at all to send.
                        handler?.postDelayed(pushFullDataRunnable, 2000)
                        return
                    }
                }

                lightsUrl?.let {
                    val lightsReference = fireDatabase.getReference(it)
                    // The remote lights node for this id is cleared on each full push.
                    lightsReference.setValue(null)
                }

                tspIdListUrl?.let {
                    val tspIdListReference = fireDatabase.getReference(it)

                    val currentTime = Date()

                    // UTC with an English locale, so the stored last-seen time does not depend on
                    // the device's zone or locale.
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.ENGLISH)
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    val utcTime: String = dateFormat.format(currentTime)

                    tspIdListReference.setValue(utcTime)
                }

                // These run only after a successful push. Adding the online listener last means
                // the node is marked online only once its data has been written.
                fetchServerTimeOffset()
                addCommandListener()
                pushDiagnosticData()
                addOnlineListener()

            } else {

                localLogs.log("RunnablePushFullData - dataUrl is null - re-scheduling")

                handler?.removeCallbacks(pushFullDataRunnable)
                handler?.postDelayed(pushFullDataRunnable, 3000)
            }
        }
    }

    /**
     * Runs on the handler thread after each login. It brings the database back online, dropping
     * any queued writes, and reads RemoteEnabled. Demo builds stop there. The TSP shows the
     * notification and schedules a full push in 2 s; a phone, unless blocked, shows it and
     * connects immediately.
     */
    private class StartUpRunnable constructor(val firebaseComms: FirebaseComms) : Runnable {

        override fun run() {

            firebaseComms.localLogs.log("startUpRunnable - processing on thread " + Thread.currentThread().name)

            val fireDatabase = FirebaseDatabase.getInstance()

            try {
                fireDatabase.purgeOutstandingWrites()
                fireDatabase.goOnline()
            } catch (ex: DatabaseException) {
                CommonFuncs.logException(ex)
            }

            firebaseComms.remoteEnabled = PreferenceManager.getDefaultSharedPreferences(firebaseComms.context).getBoolean("RemoteEnabled", true)

            if (!firebaseComms.getTabletInfo.isDemoBuildDetected()) {

                if (firebaseComms.getTabletInfo.isAaServiceInstalled) {
                    firebaseComms.showRemoteNotification()

                    firebaseComms.handler?.let {
                        it.removeCallbacks(firebaseComms. pushFullDataRunnable)
                        it.postDelayed(firebaseComms. pushFullDataRunnable, 2000)
                    }
                } else {
                    if (!firebaseComms.firebaseBlocked) {
                        firebaseComms.showRemoteNotification()
                        firebaseComms.handler?.let {
                            it.removeCallbacks(firebaseComms.connectRunnable)
                            it.postDelayed(firebaseComms.connectRunnable, 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shortens the message before logging. For example, "/aircons/ac1/info" becomes "ac1/info".
     * Double quotes and "?json=" are also removed.
     */
    fun sendDebugLog(message: String, originLetterCode: String) {

        var logMessage = message

        if (logMessage.contains("/aircons/")) {
            logMessage = logMessage.replace("/aircons/", "")
        }

        if (logMessage.contains("/myLights/")) {
            logMessage = logMessage.replace("/myLights/", "")
        }

        if (logMessage.contains("\"")) {
            logMessage = logMessage.replace("\"", "")
        }

        if (logMessage.contains("?json=")) {
            logMessage = logMessage.replace("?json=", "")
        }

        sendLogMessage(logMessage, originLetterCode)
    }

    /**
     * Each message triggers a fresh one-shot read of the logs database's clock offset.
     * LogValueListener then files the message under a time-based path.
     */
    fun sendLogMessage(message: String, originLetterCode: String) {
        if (logsEnabled.get()) {
            val url = logsUrl
            if (url.isNotEmpty()) {

                val fireDatabase = FirebaseDatabase.getInstance(url)

                val offsetReference = fireDatabase.getReference("/.info/serverTimeOffset")
                offsetReference.addListenerForSingleValueEvent(LogValueListener(message, originLetterCode))
            }
        }
    }

    /**
     * A missing or unreadable value sets logsEnabled false.
     */
    private inner class LoggingAllowedListener : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {

            var loggingAllowed: Boolean? = null

            try {
                loggingAllowed = dataSnapshot.getValue(Boolean::class.java)
            } catch (ex: DatabaseException) {
                // Leave as null if the value cannot be read
            }
            localLogs.log("ListenerLoggingAllowedChanged called - loggingAllowed is $loggingAllowed")
            if (loggingAllowed != null) {
                logsEnabled.set(loggingAllowed)
            } else {
                logsEnabled.set(false)
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            localLogs.log("ListenerLoggingAllowedChanged - " + databaseError.message)
        }
    }

    /**
     * When remote is enabled and online reads false or missing, it rewrites true and re-arms the
     * onDisconnect false. This keeps the TSP shown as online after another client or the server
     * cleared the flag.
     */
    inner class OnlineListener : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {

            var online: Boolean? = null

            try {
                online = dataSnapshot.getValue(Boolean::class.java)
            } catch (ex: DatabaseException) {
                // Leave as null if the value cannot be read
            }
            localLogs.log("ListenerOnlineChanged called - online is $online")

            if (remoteEnabled == true && (online == null || !online)) {
                localLogs.log("old onDisconnect - set online true")
                dataSnapshot.ref.setValue(true)
                val onDisconnect = dataSnapshot.ref.onDisconnect()

                onDisconnect.setValue(false) { databaseError, databaseReference ->
                    if (databaseError != null) {
                        localLogs.log("error establishing online onDisconnect event" + databaseError.message)

                    } else {
                        localLogs.log("online onDisconnect event successfully established")

                    }
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            localLogs.log("ListenerOnlineChanged - " + databaseError.message)
        }
    }

    /**
     * Phone-side handler for the TSP's data node. Data is applied only when this user is a friend
     * and online is exactly true. Otherwise a remoteConnectionIssueUpdate broadcast carries an
     * error code: 1 when online is false, 5 when this id is in deletedDevices, 4 when pairing is
     * disabled, and 2 otherwise. A friend with a null online value gets the broadcast with no
     * errorCode extra.
     */
    private inner class DataListener : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {

            localLogs.log("ValueEventListenerData - received data")

            var remoteJSONData: CloudSnapshotData?

            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                try {
                    remoteJSONData = dataSnapshot.getValue(CloudSnapshotData::class.java)
                } catch (ex: Exception) {
                    ex.printStackTrace()

                    // A deserialisation failure is reported and the update dropped. Returning
                    // releases the MasterStore lock.
                    AppUtils.reportFatal(RuntimeException(ex.message))
                    return
                }

                if (remoteJSONData != null) {

                    var isFriend = false

                    val deviceIdsV2 = remoteJSONData!!.system.deviceIdsV2;
                    if (deviceIdsV2 != null && deviceIdsV2.size > 0) {
                        // deviceIdsV2 keys take precedence. The deviceIds list is consulted only
                        // when the map is null or empty.
                        isFriend = deviceIdsV2.keys.contains(userId.get())
                    } else {
                        val deviceIds = remoteJSONData!!.system.deviceIds
                        if (deviceIds != null && deviceIds.size > 0) {
                            isFriend = deviceIds.contains(userId.get())
                        } else {
                            localLogs.log("ValueEventListenerData - remote ids is empty - so not of friends list")
                        }
                    }

                    val online = remoteJSONData!!.online

                    val errorExtra: Int
                    if (isFriend && online != null && online) {

                        localLogs.log("ValueEventListenerData - updating masterStore")

                        val masterData = remoteJSONData!!.masterData

                        // Copy the scene order into the master data
                        masterData.myLights.scenesOrder = ArrayList(remoteJSONData!!.myLights.scenesOrder)

                        StoredSystems.getInstance(context).updateSystem(context, masterData.system)
                        val versionCheckThread = VersionCheckThread.getInstance(context)

                        val activityMain = ActivityMain.getInstance()
                        // On a myair5 package with an unsupported major version and a live
                        // ActivityMain, the update screen is shown and no data is applied.
                        if (!versionCheckThread.isMajorVersionSupported(context, masterData)) {
                            val packageName = ActivityMain.packageNameRef
                            if (packageName != null && packageName.contains("myair5")) {
                                if (activityMain != null) {
                                    AppUtils.showMainMessageAction(activityMain, "FragmentUpdateWallScreen", 0, "json")
                                    return
                                }
                            }
                        }

                        // Update prompts are considered only when commsState is 0 or 4 and a main
                        // activity exists.
                        if (activityMain != null && (MasterStore.commsState.get() == 0 || MasterStore.commsState.get() == 4)) {
                            val versionCheckResult = versionCheckThread.checkVersionResult(context, masterData)
                            val entry = versionCheckThread.getVersionEntryForResult(versionCheckResult)
                            if (versionCheckResult == VersionCheckThread.VersionCheckResult.TSP_APP_NEED_UPDATE || versionCheckResult == VersionCheckThread.VersionCheckResult.PHONE_APP_UPDATE_AVAILABLE) {
                                entry?.let { activityMain.displayUpdateSnackBar(it) }
                            } else if (versionCheckResult == VersionCheckThread.VersionCheckResult.PHONE_APP_NEED_UPDATE) {
                                entry?.let { activityMain.showAppNeedUpdateDialog(it) }
                            }
                        }

                        // Applying the remote data and broadcasting happen inside the MasterStore
                        // lock.
                        masterStore.updateLocalStoreAndBroadcast(context, masterData, false)

                        AirconFunctions.refreshAfterDataLoad()
                    } else {

                        val intent = Intent("com.renrilin.advantage.remoteConnectionIssueUpdate")

                        if (remoteJSONData!!.online == false) {
                            errorExtra = 1
                            intent.putExtra("errorCode", errorExtra)

                        } else if (!isFriend) {

                            val deletedDevices = remoteJSONData!!.system.deletedDevices

                            if (deletedDevices != null && deletedDevices.containsKey(userId.get())) {
                                intent.putExtra("errorCode", 5)

                            } else {

                                val remoteAccessPairingEnabled = remoteJSONData!!.system.remoteAccessPairingEnabled
                                if (remoteAccessPairingEnabled != null) {
                                    if (!remoteAccessPairingEnabled) {
                                        intent.putExtra("errorCode", 4)
                                    } else {
                                        intent.putExtra("errorCode", 2)
                                    }
                                } else {
                                    intent.putExtra("errorCode", 2)
                                }
                            }
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                }
            }
        }

        /**
         * Cancellation re-posts ConnectRunnable after 1 s.
         */
        override fun onCancelled(databaseError: DatabaseError) {
            localLogs.log("ValueEventListenerData : DatabaseError - " + databaseError.message + " " + databaseError.details)
            handler?.let {
                it.removeCallbacks(connectRunnable)
                it.postDelayed(connectRunnable, 1000)
            }
        }
    }

    /**
     * TSP-side reconciliation, run only when the node reports online true. A fresh copy of the
     * local MasterData is diffed into the remote snapshot. Any differences are written back to the
     * data node through updateCompletionListener.
     */
    private inner class TspDataListener : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {

            localLogs.log("ValueEventListenerTSPData - received data")

            var remoteJSONData: CloudSnapshotData?

            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                try {
                    remoteJSONData = dataSnapshot.getValue(CloudSnapshotData::class.java)
                } catch (ex: Exception) {
                    ex.printStackTrace()

                    AppUtils.reportFatal(RuntimeException(ex.message))
                    return
                }

                if (remoteJSONData != null) {

                    if (remoteJSONData!!.online != null) {

                        if (remoteJSONData!!.online == true) {

                            localLogs.log("ValueEventListenerTSPData - updating/comparing with local masterStore")

                            val masterData = remoteJSONData!!.masterData

                            // Copy the scene order into the master data
                            masterData.myLights.scenesOrder = ArrayList(remoteJSONData!!.myLights.scenesOrder)

                            val localMasterData = MasterData()
                            localMasterData.update(masterStore.masterData, null)

                            val changeSet = ChangeSet()
                            // The remote snapshot is updated from a copy of local data, so
                            // MasterStore itself is not modified here.
                            if (masterData.update(localMasterData, changeSet, true)) {

                                if (changeSet.updateChildrenStore.isNotEmpty() || changeSet.setValueStore.isNotEmpty()) {

                                    var rootReference: DatabaseReference? = null
                                    dataUrl?.let {
                                        if (it.isNotEmpty()) {
                                            rootReference = FirebaseDatabase.getInstance().getReference(it)
                                        }
                                    }

                                    rootReference?.let {
                                        localLogs.log("FirebaseSyncing - changes to send.")

                                        if (changeSet.updateChildrenStore.isNotEmpty()) {
                                            rootReference?.updateChildren(changeSet.updateChildrenStore, updateCompletionListener)
                                        }

                                        if (changeSet.setValueStore.isNotEmpty()) {
                                            for (key in changeSet.setValueStore.keys) {
                                                rootReference?.child(key)?.setValue(changeSet.setValueStore[key], updateCompletionListener)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Cancellation retries the one-shot read after 1 s.
         */
        override fun onCancelled(databaseError: DatabaseError) {
            localLogs.log("ValueEventListenerTSPData : DatabaseError - " + databaseError.message + " " + databaseError.details)
            handler?.let {
                it.removeCallbacks(tspDataRunnable)
                it.postDelayed(tspDataRunnable, 1000)
            }
        }
    }

    /**
     * The estimated server time is formatted in UTC and split on spaces into year, month, day and
     * a time token. The message is stored at logsPath(remoteId)/year/month/day/time+origin. For
     * example, time token 13:05:09:123 with origin S gives child "13:05:09:123S". Nothing is
     * written without a remote id, an offset value or a logs URL.
     */
    inner class LogValueListener constructor(private val message: String?, private val originLetterCode: String) :
        ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {

            Timber.d(dataSnapshot.toString())
            val offset = dataSnapshot.getValue(Long::class.java)

            if (offset != null) {
                val estimatedServerTimeMs = System.currentTimeMillis() + offset

                val serverTimestamp = Date(estimatedServerTimeMs)
                Timber.d(serverTimestamp.toString())
                val sdf = SimpleDateFormat("yyyy MM dd HH:mm:ss:SSS", Locale.ENGLISH)
                sdf.timeZone = TimeZone.getTimeZone("UTC")

                val date = sdf.format(serverTimestamp)
                val tokens = date.split(" ").toTypedArray()

                if (remoteId?.isNotEmpty() == true) {

                    val url = logsUrl

                    if (url.isNotEmpty()) {
                        val fireDatabase = FirebaseDatabase.getInstance(url)

                        val dataReference = fireDatabase.getReference(logsPath(remoteId!!))

                        val reference =
                            dataReference.child(tokens[0]).child(tokens[1]).child(tokens[2]).child(tokens[3] + originLetterCode)
                        reference.setValue(message)

                    }
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            Timber.d(databaseError.toString())
        }
    }

    companion object {

        private const val LOG_TAG = "FirebaseComms"

        /*
            COMMANDS_PATH <- path to save commands in
            DATA_PATH: path to save sanpshot and online in
            TSP_LOGS_PATH: for logging to TSP
         */

        private const val COMMANDS_PATH = "commands/"
        private const val DATA_PATH = "data/"
        private const val TSP_LOGS_PATH = "tspLogs/"

        private const val LIGHTS_PATH = "lights/"
        private const val TSP_ID_LIST_PATH = "tspidList/"

        private const val LINKS_PATH = "/links/"
        private const val LINKS_BY_TSP_ID_PATH = "/linksByTspId/"
        private const val LOGGING_ALLOWED_SETTING_PATH = "/loggingAllowedSetting/"

        private const val ZONE10_HOME_URL = "https://home-one.example/"

        private const val EZONE_HOME_URL = "https://home-two.example/"

        private const val MYPLACE_HOME_URL = "https://home-three.example/"

        private const val BETA_HOME_URL = "https://home-beta.example/"

        private const val ZONE10_LOGS_URL = "https://logs-one.example/"

        private const val EZONE_LOGS_URL = "https://logs-two.example/"

        private const val MYPLACE_LOGS_URL = "https://logs-three.example/"

        private const val MYAIR4_LOGS_URL = "https://logs-four.example/"

        private const val ANYWAIR_LOGS_URL = "https://logs-five.example/"

        /**
         * Commands older than this many milliseconds are discarded unexecuted.
         */
        private const val ONLINE_TIMEOUT_MS = 180000 // 3 mins
        private const val ID_ALPHABET = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"

        private const val NOTIFICATION_CHANNEL_ID = "notification_channel_2"
        private const val NOTIFICATION_ID = 12341234

        
        /**
         * Process-wide rather than per instance. It is empty before login and cleared again by
         * shutDown on the TSP.
         */
        @JvmField
        val userId: AtomicReference<String> = AtomicReference<String>("")
        @JvmField
        val fcmToken: AtomicReference<String> = AtomicReference<String>("")
        /**
         * Reset to false each time start-up is scheduled.
         */
        @JvmField
        val pushPending = AtomicBoolean(false)

        /**
         * Strips every colon and parses the rest as a number. Non-digit text throws
         * NumberFormatException, which CommandsListener catches.
         */
        private fun parseTimestampString(key: String): Long {

            return key.replace(":" , "").toLong();
        }

        /**
         * Reads the first eight characters as base-64 digits, taking each character's position in
         * ID_ALPHABET as its value. A character outside the alphabet contributes -1, and a key
         * shorter than eight characters throws.
         */
        private fun decodeKey(key: String): Long {

            val timestampPart = key.substring(0, 8)
            var timestamp: Long = 0

            for (i in timestampPart.indices) {
                timestamp = timestamp * 64 + ID_ALPHABET.indexOf(timestampPart[i])
            }

            return timestamp
        }

        /**
         * A type token so getValue can build a generic HashMap<String, String>.
         */
        private val STRING_MAP_TYPE: GenericTypeIndicator<HashMap<String, String>?> = object : GenericTypeIndicator<HashMap<String, String>?>() {}

        /**
         * Tags Crashlytics with the user id and a DatabaseError key, then records the error text
         * wrapped in a NullPointerException.
         */
        private fun reportCrash(uid: String?, s: String) {

            val crashlytics =  FirebaseCrashlytics.getInstance()
            crashlytics.setUserId(uid ?: "")
            crashlytics.setCustomKey("Parameter", "DatabaseError")
            crashlytics.recordException(NullPointerException(s))
        }
    }
}
