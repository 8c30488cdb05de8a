/*
 * Watches lock data and turns it into notifications. When the lock feature is on, lock details
 * from FireStoreService are pushed into the base class subjects, and membership plus sign-in state
 * decide whether lock listening is started or removed. Each LockModel list on locksModelSubject is
 * compared with the previous one to send state-change alerts, then kept in locks. Each tick of the
 * minute toggle reads that kept list to count how long doors stay open and to send door-open
 * reminders.
 */
package com.renrilin.advantage.locks

import app.di2.TaggedLogger
import app.di2.subscribeObservableIo
import app.di2.TabletFeatures
import app.firebase.AuthState
import app.firebase.RemoteIdService
import cloud.ellazo.CameraService
import com.renrilin.advantage.data.JsonDataStore
import com.renrilin.advantage.locks.model.LockDetail
import com.renrilin.advantage.locks.model.LockModel
import com.renrilin.advantage.locks.model.LockState
import com.renrilin.advantage.locks.model.getFormattedString
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.notification.NotificationData
import com.renrilin.advantage.notification.NotificationService
import com.renrilin.advantage.notification.NotificationType
import com.renrilin.advantage.systemlistener.SystemListener
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class LocksRepositoryTSP(
    membershipRepository: MembershipBase,
    appFeature: TabletFeatures,
    fireRemoteId: RemoteIdService,
    backendComms: CameraService,
    masterStore: JsonDataStore,
    private val systemListener: SystemListener,
    private val fireStoreService: FireStoreService,
    private val notificationService: NotificationService
    )
    : LocksRepository(appFeature, fireStoreService, masterStore, fireRemoteId, systemListener, backendComms) {

    private var locks: List<LockModel>? = null
    /**
     * openCounts maps a deviceId to the ticks seen since its door was first seen open. alertCounts
     * has an entry only after the first reminder and counts the ticks since the last one.
     */
    private val openCounts = ConcurrentHashMap<String, Int>()
    private val alertCounts = ConcurrentHashMap<String, Int>()

    init {
        log("init")

        // Without the feature no subscription is made, so none of the handlers below ever run.
        if (!appFeature.hasGainsboroughLock()) {
            log("Locks not enabled for this type of app.")
        } else {

        log("Lock feature enabled")

        fireStoreService.allLocksSubject
            .distinctUntilChanged()
            .subscribeObservableIo({
                onLocksUpdated(it)
            })

        // Only an active member who is logged in passes through resolveRemoteData; every other mix
        // collapses to LoggedOut. distinctUntilChanged then stops repeated LoggedOut values from
        // removing the listener again.
        Observable
            .combineLatest(
                membershipRepository.membershipStatusSubject.distinctUntilChanged(),
                fireRemoteId.stateSubject.distinctUntilChanged(),
                BiFunction { m: MembershipStatus, r: AuthState -> resolveRemoteData(m, r) }
            )
            .distinctUntilChanged()
            .subscribeObservableIo({
                onFireRemoteDataChanged(it) })
        locksModelSubject
            .distinctUntilChanged()
            .subscribeObservableIo({
                onLocksChanged(it) })

        systemListener.minuteToggleSubject.subscribeObservableIo({
            onClockTick(it)
        })
        }
    }
    private fun log(s: String){
        TaggedLogger("LocksRepositoryTSP").logMessage(s)
    }


    //region helper functions

    private fun onLocksUpdated(locks: List<LockDetail>) {
        log("Updating lockDetailsSubject")
        // hasLocksSubject is told whether the list is non-empty before the details themselves are
        // published.
        hasLocksSubject.onNext(locks.isNotEmpty())
        lockDetailsSubject.onNext(locks)
    }

    private fun resolveRemoteData(
        memberStatus: MembershipStatus,
        fireRemoteData: AuthState): AuthState {
        log("memberStatus $memberStatus, fireRemoteData $fireRemoteData")
        return if (memberStatus == MembershipStatus.ActiveMember && fireRemoteData is AuthState.LoggedIn) {
            fireRemoteData
        } else {
            AuthState.LoggedOut
        }
    }

    private fun onFireRemoteDataChanged(fireRemoteData: AuthState) {
        Timber.d("fireRemoteData changed to $fireRemoteData")
        // A logged-in state starts fetching all locks for its user id; any other state removes the
        // locks listener.
        if (fireRemoteData is AuthState.LoggedIn) {
            fireStoreService.fetchAllLocks(fireRemoteData.userIdString)
        } else {
            fireStoreService.removeAllLocksListener()
        }
    }

    private fun onLocksChanged(list: List<LockModel>) {
        //for any lock that changed and reported lock that changed state or is forced, cause notification
        processLockChanges(list)
        return
    }

    private fun onClockTick(minuteToggle: Boolean?) {
        log("clockTickSubject")
        checkDoorOpenAlerts()
    }


    private fun checkDoorOpenAlerts() {
        // The list last stored by processLockChanges is read once here, so one tick works on a
        // single snapshot.
        val local = locks

        val immediateNotifications = HashMap<String, String>()
        val repeatingNotifications = HashMap<String, String>()

        // A wait time of -1 turns the timer off. Both counters are emptied, so if it is turned
        // back on, every open door starts counting again from zero.
        if (systemListener.lockDoorReminderWaitTime == -1) {
            log("timer disabled - removing all")
            immediateNotifications.clear()
            repeatingNotifications.clear()
            openCounts.clear()
            alertCounts.clear()
            return
        }

        // remove any locks no longer present
        openCounts.keys.forEach { deviceId ->
            if (local?.find { it.deviceId == deviceId } == null) {
                log("Lock no longer present - removing")
                // Removal while iterating ConcurrentHashMap's key view is allowed. If locks is
                // still null, every tracked id is dropped here.
                openCounts.remove(deviceId)
                alertCounts.remove(deviceId)
            }
        }

        // Worked example with a wait time of 5: the first tick that sees a door open stores 0, and
        // the next five ticks raise it to 5. The last of those sends the first reminder and starts
        // alertCounts at 0. From then on each tick adds one, and every 30th tick sends a repeat
        // and resets it to 0.
        local?.forEach { lock ->
            if (lock.actualState == LockState.DOOR_OPEN) {
                if (openCounts.containsKey(lock.deviceId)) {
                    // increase open count
                    openCounts[lock.deviceId] = (openCounts[lock.deviceId] ?: 0) + 1
                    if (alertCounts.containsKey(lock.deviceId)) {
                        alertCounts[lock.deviceId] = (alertCounts[lock.deviceId] ?: 0) + 1
                        if (alertCounts[lock.deviceId]!! >= 30) {
                            log(lock.name  + " is still open - sending subsequent lock open notification")
                            repeatingNotifications[lock.deviceId] = lock.name
                            alertCounts[lock.deviceId] = 0 // reset back to zero
                        }
                    } else {
                        if (openCounts[lock.deviceId]!! >= systemListener.lockDoorReminderWaitTime) {
                            log(lock.name  + " is still open - sending first lock open notification")
                            immediateNotifications[lock.deviceId] = lock.name
                            alertCounts[lock.deviceId] = 0
                        }
                    }
                } else {
                    log(lock.name + " is open first time")
                    openCounts[lock.deviceId] = 0
                    alertCounts.remove(lock.deviceId)
                }
            } else {
                // door is closed remove all alerts
                if (lock.actualState != LockState.DOOR_OPEN) {
                    // Any state other than DOOR_OPEN, including LOADING, clears both counters, so
                    // a later opening starts the count over.
                    openCounts.remove(lock.deviceId)
                    alertCounts.remove(lock.deviceId)
                }
            }
        }

        var title: String

        val descriptor = systemListener.modelSubject.value
        val systemName = descriptor?.systemName
        title = if (systemName != null) {
            "$systemName Lock Door Alert!"
        } else {
            "Lock Door Alert!"
        }

        //fire off notifications
        val time : String =  SimpleDateFormat("h:mm a", Locale.US).format(Date())

        // The time is formatted in US style, such as 3:07 PM, and the same time and title are used
        // for every reminder sent on this tick.
        immediateNotifications.keys.forEach {id ->
            sendNotification(id, title, "${immediateNotifications[id]} was still open at $time",true)
        }

        repeatingNotifications.keys.forEach {id ->
            sendNotification(id, title, "${repeatingNotifications[id]} was still open at $time",true)
        }


    }

    /**
     * The same NotificationData, of type LOCK_DOOR and keyed by deviceId, is passed first to
     * sendToDevices and then to postNotification.
     */
    private fun sendNotification(deviceId: String, title: String, message: String, updateExisting: Boolean) {
        val notificationData = NotificationData(
            NotificationType.LOCK_DOOR,
            deviceId,
            title,
            message,
            null,
            null,
            null,
            updateExisting,
            null)

            notificationService.sendToDevices(notificationData)

            notificationService.postNotification(notificationData)
    }


    /**
     * Locks are matched to the previous list by deviceId. A lock with no earlier entry notifies
     * only if it reports ERROR_FORCED; that includes every lock when the previous list is null.
     * The new list replaces locks at the end, and checkDoorOpenAlerts reads it on the next tick.
     */
    private fun processLockChanges(newLocks: List<LockModel>){

        val oldLocks = locks


        newLocks.forEach {newLock ->
            val oldLockOptional = oldLocks?.firstOrNull {
                it.deviceId == newLock.deviceId
            }
            if (oldLockOptional == null){
                if (newLock.actualState == LockState.ERROR_FORCED) {
                    log("Special case where lock is forced - this might be a duplicate notification")
                    sendLockStateNotification(newLock)
                } else {
                    log("no old data to compare with so doing nothing")
                }
            } else {
                //we don't want to see reports of loading
                if (newLock.actualState == LockState.LOADING || oldLockOptional.actualState == LockState.LOADING){
                    // The list is still stored below even when this skip happens. A state that
                    // passes through LOADING is therefore compared against LOADING on the next
                    // list and is never announced.
                    log("Ignoring as old or new state is LOADING")
                    return@forEach
                }
                if (newLock.actualState != oldLockOptional.actualState){
                    log("We need to send notification because the lock state changed: ${newLock.name} state is: ${newLock.actualState}")
                    sendLockStateNotification(newLock)
                }
            }
        }
        locks = newLocks

    }

    private fun sendLockStateNotification(lockModel: LockModel) {
        log("SHDD sendNotificationForLockStateChanges called")
        val lockStateValue = lockModel.actualState

        // ERROR_FORCED and ERROR_JAMMED pass false for updateExisting; every other state passes
        // true. The body is the lock name in quotes, followed by " was " and the formatted state.
        val updateExisting = lockStateValue != LockState.ERROR_FORCED && lockStateValue != LockState.ERROR_JAMMED

        val body = "\"" + lockModel.name + "\" was " + lockModel.actualState.getFormattedString()
        sendNotification(
            lockModel.deviceId,
            "Lock Status",
                body,updateExisting)
    }


    //endregion
}
