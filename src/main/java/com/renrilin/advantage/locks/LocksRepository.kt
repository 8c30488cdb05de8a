/*
 * Keeps the lock rows shown to the user in step with the sign-in state, remote lock records and
 * the lock details a subclass publishes. When the lock feature is on, three combined streams run.
 * One merges each incoming record into the cached LockData. One starts or stops the remote lock
 * listeners as sign-in and the detail list change. One turns the cached data into LockModel rows
 * on each minute toggle. Commands go the other way through setLockState, which finds the lock in
 * the cached data and sends it to the backend.
 */
package com.renrilin.advantage.locks

import app.di2.TabletFeatures
import app.di2.TaggedLogger
import app.di2.subscribeObservableComputation
import app.di2.subscribeSingleIo
import cloud.ellazo.CameraService
import com.renrilin.advantage.data.JsonDataStore
import com.renrilin.advantage.doorbell.models.SetListenerResult
import com.renrilin.advantage.locks.firestoremodel.LockDataImport
import com.renrilin.advantage.locks.model.AccountStatus
import com.renrilin.advantage.locks.model.Lock
import com.renrilin.advantage.locks.model.LockData
import com.renrilin.advantage.locks.model.LockDetail
import com.renrilin.advantage.locks.model.LockModel
import com.renrilin.advantage.locks.model.LockState
import com.renrilin.advantage.locks.model.SetLock
import com.renrilin.advantage.systemlistener.SystemListener
import app.firebase.AuthState
import app.firebase.RemoteIdService
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Abstract so that a subclass feeds lockDetailsSubject; while that stays empty, no listeners start
 * and every imported lock is filtered out.
 */
abstract class LocksRepository constructor(
    appFeature: TabletFeatures,
    fireStoreService: FireStoreService,
    masterStore: JsonDataStore,
    private val fireRemoteId: RemoteIdService,
    private val systemListener: SystemListener,
    private val backendComms: CameraService
) {

    private fun log(s: String) {
        TaggedLogger("LocksRepository").logMessage(s)
    }

    /**
     * Starts false, and this class never emits to it, so only a subclass changes it.
     */
    val hasLocksSubject = BehaviorSubject.createDefault(false)

    /** The lock registration page; the setting "lock.registration.url" (runs and tests: a local page) replaces it. */
    val registrationUrl: String
        get() = System.getProperty("lock.registration.url", "https://lock-registration.example/")

    /**
     * Starts empty; written both by the minute-driven rebuild and directly by handleRemoteData
     * while signed out or without details.
     */
    val locksModelSubject: BehaviorSubject<List<LockModel>> =
        BehaviorSubject.createDefault(listOf())

    /**
     * Has no initial value, so the model-building stream does not emit until the first imported
     * lock has been processed.
     */
    private val lockDataSubject = BehaviorSubject.create<LockData>()

    // Subclasses publish the current lock details here
    val lockDetailsSubject: BehaviorSubject<List<LockDetail>> =
        BehaviorSubject.createDefault(listOf())

    /**
     * Exposes only the lock message of each MyView update from the data store.
     */
    val lockMessages = masterStore.dataMyViewBehaviorSubject.map { myViewModel ->
        myViewModel.lockMessage
    }

    /**
     * Cached copy of the last published LockData; setLockState reads it and only updateLockData
     * replaces it. It starts OFFLINE with no locks.
     */
    private var lockData = LockData(
        accountStatus = AccountStatus.OFFLINE,
        locks = listOf()
    )

    private fun onSetLockSuccess(result: SetListenerResult) {
        log("setLock success")
    }

    /**
     * The field is written before the emit, so anyone reading lockData during the emission already
     * sees the new value.
     */
    private fun updateLockData(data: LockData) {
        lockData = data
        lockDataSubject.onNext(data)
    }


    init {
        if (appFeature.hasGainsboroughLock()) {
            log("init")
            // Each minute toggle re-runs buildLockModels with the latest data so the relative time
            // text stays current; distinctUntilChanged skips rebuilds for equal data.
            subscribeObservableComputation(
                observable = Observable.combineLatest(
                    systemListener.minuteToggleSubject,
                    lockDataSubject.distinctUntilChanged(),
                    ::buildLockModels
                ),
                onNext = ::publishLocksModel
            )

            // The Pair is compared by value, so a repeated identical sign-in state and detail list
            // does not restart the listeners.
            subscribeObservableComputation(
                Observable.combineLatest(
                    fireRemoteId.stateSubject,
                    lockDetailsSubject,
                    ::pairRemoteData,
                ).distinctUntilChanged(),
                onNext = {
                    handleRemoteData(fireStoreService, it)
                }
            )

            // Also re-runs the latest import when the detail list changes, so locks added to or
            // removed from the details are picked up or dropped.
            subscribeObservableComputation(
                Observable.combineLatest(
                    fireStoreService.lockDataSubject,
                    lockDetailsSubject,
                    ::pairImportWithDetails,
                ).distinctUntilChanged(),
                onNext = {
                    handleImportedLocks(it)
                }
            )
        }
    }

    private fun pairImportWithDetails(
        ldi: LockDataImport,
        lockDetails: List<LockDetail>
    ): Pair<LockDataImport, List<LockDetail>> {
        return Pair(ldi, lockDetails)
    }

    private fun handleImportedLocks(pair: Pair<LockDataImport, List<LockDetail>>) {
        val (ldi, lockDetails) = pair
        processReceivedLockData(ldi, lockDetails)
    }

    private fun processReceivedLockData(
        ldi: LockDataImport,
        list: List<LockDetail>
    ) {
        log("processReceivedLockData called")

        // A null conversion means the record could not be read; it is logged and the cached data
        // is left unchanged.
        val ld = ldi.toLockData()
        if (ld == null) {
            log("Corrupt camera data received")
        } else {
            var updatedLocks = lockData.locks

            // Cached locks are matched by bleMac, and detail entries by their id against the same
            // bleMac.
            val existingEntryIndex = lockData.locks.indexOfFirst { it.bleMac == ld.bleMac }
            val validEntryIndex = list.indexOfFirst { it.id == ld.bleMac }

            val locks = lockData.locks.toMutableList()
            // An incoming lock is merged only when the detail list names it; otherwise the cached
            // locks are kept as they are.
            if (validEntryIndex != -1) {

                if (existingEntryIndex != -1) {
                    log("Updating existing data")
                    locks[existingEntryIndex] = ld
                    updatedLocks = locks
                } else {
                    log("Adding new lock")
                    locks.add(ld)
                    updatedLocks = locks
                }
            }
            // Update the current order of locks so its consistent between fires
            val consistentLocks = mutableListOf<Lock>()
            // Rebuilds the list in detail order and drops any lock without a detail entry.
            // Example: cached [A, B], details [B, C], incoming C gives [A, B, C] after merging and
            // [B, C] after this loop.
            for (lock in list) {
                val matchingLock = updatedLocks.firstOrNull { it.bleMac == lock.id }
                matchingLock?.let { consistentLocks.add(matchingLock) }
            }
            // Every successful import marks the account REGISTERED.
            updateLockData(
                lockData.copy(
                    accountStatus = AccountStatus.REGISTERED,
                    locks = consistentLocks
                )
            )
        }
    }

    private fun buildLockModels(minuteToggle: Boolean, data: LockData): List<LockModel> {
        val locks: MutableList<LockModel> = mutableListOf()

        data.locks.forEach {
            // While offline every lock is shown as loading
            val state: LockState =
                when (data.accountStatus) {
                    // Outside OFFLINE, a lock with no reported state is also shown as loading.
                    AccountStatus.OFFLINE -> LockState.LOADING
                    else -> it.reportedState ?: LockState.LOADING
                }

            locks.add(
                LockModel(
                    name = it.displayName,
                    deviceId = it.bleMac,
                    desiredState = it.desiredState,
                    actualState = state,
                    timeStampText = it.updatedTimestamp.formatTimeAgo(),
                    lowBattery = it.batteryLow
                )
            )
        }
        return locks
    }

    private fun publishLocksModel(list: List<LockModel>) {
        log("locksModel updated to $list")
        locksModelSubject.onNext(list)
    }

    private fun pairRemoteData(
        fireRemoteData:
        AuthState,
        lockDetails: List<LockDetail>
    ): Pair<AuthState, List<LockDetail>> {
        log("fireRemoteData $fireRemoteData, lockDetails $lockDetails")
        return Pair(fireRemoteData, lockDetails)
    }

    /**
     * Listens to the locks while logged in with lock details present; otherwise stops listening
     * and shows every lock as offline.
     */
    private fun handleRemoteData(
        fireStoreService: FireStoreService,
        pair: Pair<AuthState, List<LockDetail>>
    ) {
        val (fireRemoteData, lockDetails) = pair

        // Both are needed: LoggedIn supplies the tspId, and at least one detail gives something to
        // listen to; any other case stops the listeners.
        if (fireRemoteData is AuthState.LoggedIn && lockDetails.isNotEmpty()) {
            log("Starting listening to locks")
            fireStoreService.addLockListeners(fireRemoteData.tspId, lockDetails)
        } else {
            log("Stopping listening to locks")
            fireStoreService.removeLockListeners()
            // With no remote data, rows are built from the details alone, each shown loading and
            // marked Offline.
            val locks: MutableList<LockModel> = mutableListOf()
            lockDetails.forEach {
                locks.add(
                    LockModel(
                        name = it.name,
                        deviceId = it.id,
                        desiredState = null,
                        actualState = LockState.LOADING,
                        timeStampText = "Offline",
                        lowBattery = false
                    )
                )
            }
            locksModelSubject.onNext(locks)
        }
    }

    private fun Long.formatTimeAgo(): String {
        // Zero is treated as no timestamp.
        if (this == 0L) {
            return "-"
        }
        val now = System.currentTimeMillis()
        // Integer division truncates: a difference of 119 minutes gives "1 hour ago", 150 gives "2
        // hours ago", and a timestamp in the future gives a negative value that falls into the
        // first branch.
        val timeDiffMinutes = (now - this) / (60 * 1000) // Convert milliseconds to minutes

        return when {
            timeDiffMinutes <= 0 -> "Less than a minute ago"
            timeDiffMinutes == 1L -> "1 minute ago"
            timeDiffMinutes < 60 -> "$timeDiffMinutes minutes ago"
            timeDiffMinutes < 2 * 60 -> "1 hour ago"
            timeDiffMinutes < 24 * 60 -> "${timeDiffMinutes / 60} hours ago"
            else -> "More than a day"
        }
    }

    /**
     * Sends the requested state for a known lock to the backend, only when logged in.
     */
    fun setLockState(lockId: String, state: LockState) {
        // Reads the current sign-in state synchronously; anything other than LoggedIn yields a
        // null tspId, and an empty tspId is refused as well.
        val currentRemoteId = fireRemoteId.stateSubject.value
        val tspId = currentRemoteId.let {
            when (it) {
                is AuthState.LoggedIn -> it.tspId
                else -> null
            }
        }
        if (!tspId.isNullOrEmpty()) {
            // Only locks already present in the cached lockData can be commanded; an unknown id is
            // logged and nothing is sent.
            lockData.locks.firstOrNull { it.bleMac == lockId }?.let { lock ->
                log("setLock $lockId to $state")
                val setLock = SetLock(
                    tspId = tspId,
                    bleId = lock.bleMac,
                    propertyId = lock.propertyId,
                    lockState = state,
                    notes = systemListener.deviceName
                )

                // The request runs through the IO helper, and a successful result is only logged.
                subscribeSingleIo(
                    backendComms.setLock(setLock),
                    onNext = {
                        onSetLockSuccess(it)
                    }
                )

            } ?: log("setLocks empty ${lockDataSubject.value}")
        } else {
            log("Warning tspId is null not sending setLock command")
        }
    }

}
