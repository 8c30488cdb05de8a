/*
 * Drives membership on the TSP device, and only when the MyMembership feature is present. The
 * remote auth state retargets the Firestore membership listener. Auth state, FCM token and the
 * system's allowed devices are combined and pushed to the backend as the allowed list. Firestore
 * registrations update the status subject, the preferences and the aircon handler. At startup the
 * persisted status is published first, so membershipStatusSubject holds a value before Firestore
 * answers.
 */
package com.renrilin.advantage.membership

import app.di2.TabletFeatures
import app.di2.TaggedLogger
import app.di2.subscribeObservableIo
import app.di2.subscribeSingleIo
import app.firebase.AuthState
import app.firebase.RemoteIdService
import app.firebase.TspPairingService
import cloud.ellazo.CameraService
import cloud.ellazo.PairingService
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.locks.FireStoreService
import com.renrilin.advantage.locks.firestoremodel.Registration
import com.renrilin.advantage.locks.model.Allowed
import com.renrilin.advantage.locks.model.AllowedDevice
import com.renrilin.advantage.membership.model.HueBridgeSerialNumberStatus
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.systemlistener.model.SystemListenerModel
import com.renrilin.advantage.uart.HandlerAircon
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers

class TspMembership(
    private val fireRemoteId: RemoteIdService,
    private val fireStoreService: FireStoreService,
    private val firebaseFunctions: TspPairingService,
    private val backendComms: CameraService,
    private val membershipComms: PairingService,
    systemListener: SystemListener,
    sharedPreferencesStore: SharedPreferencesStore,
    appFeature: TabletFeatures,
    handlerAircon: HandlerAircon,
    firebaseComms: FirebaseComms
) : MembershipBase() {

    init {
        if (appFeature.hasMyMembership()) {
            log("init")
            // Each distinct auth state retargets the Firestore membership listener through
            // onRemoteIdChanged.
            fireRemoteId.stateSubject.distinctUntilChanged()
                .subscribeObservableIo { onRemoteIdChanged(it) }

            val remoteId = fireRemoteId.stateSubject.distinctUntilChanged()

            val fcmToken = firebaseComms.tokenSubject.distinctUntilChanged()

            val allowedDevices = systemListener.modelSubject
                .map { getAllowedDevices(it) }
                .distinctUntilChanged()

            // combineLatest emits once every source has emitted, and again on each change of any
            // one of them. Equal pairs are dropped, and switchMapSingle disposes a pending
            // setAllowed when a newer pair arrives, so only the latest list finishes.
            Observable.combineLatest(
                remoteId,
                fcmToken,
                allowedDevices, { it1, it2, it3 ->
                    combineAllowedState(it1, it2, it3)
                })
                .distinctUntilChanged()
                .switchMapSingle { pair: Pair<AuthState, List<AllowedDevice>> ->
                    setAllowedForRemote(pair)
                }
                .subscribeObservableIo {
                    log("setAllowed finished")
                }

            fireStoreService.registrationSubject
                .subscribeObservableIo { registration ->
                    onRegistrationChanged(sharedPreferencesStore, handlerAircon, registration)
                }

            // Seeding from preferences lets the aircon handler and subscribers see the last saved
            // status before Firestore delivers one.
            handlerAircon.updateMembershipStatus(sharedPreferencesStore.membershipStatus)
            membershipStatusSubject.onNext(
                sharedPreferencesStore.membershipStatus
            )
        }
    }

    /**
     * Publishes the status first, then persists it unless it is Offline, then forwards it to the
     * aircon handler, so an Offline status still reaches subscribers and the handler.
     */
    private fun onRegistrationChanged(
        sharedPreferencesStore: SharedPreferencesStore,
        handlerAircon: HandlerAircon,
        registration: Registration
    ) {
        log(registration.toString())

        val newMembershipStatus = registration.status

        log("Updating RegistrationState to $newMembershipStatus")
        updateStatus(newMembershipStatus)

        // An offline status is not persisted
        if (newMembershipStatus != MembershipStatus.Offline) {
            sharedPreferencesStore.membershipStatus = newMembershipStatus
        }

        handlerAircon.updateMembershipStatus(newMembershipStatus)
    }

    /**
     * With MY_MEMBERSHIP on, the latest status decides: ActiveMember gets SerialNumberValid
     * without a cloud call, and any other status is checked remotely. With the flag off, the cloud
     * check always runs.
     */
    override fun validateHueBridgeSerial(hueBridgeId: String): Single<HueBridgeSerialNumberStatus> =
        Single.create { emitter ->
            if (AppUtils.isFeatureEnabled(AppUtils.Feature.MY_MEMBERSHIP)) {
                // firstOrError takes the status the BehaviorSubject currently holds, or waits for
                // the first one.
                membershipStatusSubject
                    .firstOrError()
                    .flatMap { membershipStatus ->
                        resolveSerialStatus(membershipStatus, hueBridgeId)
                    }
                    .subscribeSingleIo { status ->
                        emitSerialStatus(emitter, status)
                    }
            } else {
                firebaseFunctions.validateHueSerial(hueBridgeId)
                    .subscribeSingleIo {
                        emitSerialStatusChecked(emitter, it)
                    }

            }
        }

    private fun emitSerialStatusChecked(
        emitter: SingleEmitter<HueBridgeSerialNumberStatus>,
        it: HueBridgeSerialNumberStatus
    ) {
        emitter.onSuccess(it)
    }

    private fun emitSerialStatus(
        emitter: SingleEmitter<HueBridgeSerialNumberStatus>,
        it: HueBridgeSerialNumberStatus
    ) {
        emitter.onSuccess(it)
    }

    // Active members skip the serial number check
    private fun resolveSerialStatus(
        membershipStatus: MembershipStatus,
        hueBridgeId: String
    ): Single<HueBridgeSerialNumberStatus> =
        if (membershipStatus == MembershipStatus.ActiveMember) {
            Single.just(HueBridgeSerialNumberStatus.SerialNumberValid)
        } else {
            firebaseFunctions.validateHueSerial(hueBridgeId)
        }

    /**
     * Every status is pushed to the subject, repeats included, because registrations are not
     * deduplicated on this path.
     */
    private fun updateStatus(registrationStatus: MembershipStatus) {
        log("setting $registrationStatus")
        membershipStatusSubject.onNext(registrationStatus)
    }

    private fun log(message: Any) {
        TaggedLogger(TAG).logMessage("$message")
    }

    /**
     * Only the exact reply "Success" signals allowedSubject, and any other reply emits nothing.
     */
    private fun onCodeRedeemed(it: String) {
        if (it == "Success") {
            allowedSubject.onNext(true)
        }
    }

    /**
     * Wraps the list in Allowed and returns the backend call's Single; callers choose the
     * scheduler, as setAllowedForRemote does with io().
     */
    fun setAllowed(allowedList: List<AllowedDevice>): Single<String> {
        log("Calling setAllowed")
        val deviceAllowedCloudParams = Allowed(allowedList)
        return backendComms.setAllowed(deviceAllowedCloudParams)
    }

    /**
     * A logged-in state points the listener at its tspId, and every other state passes an empty
     * id.
     */
    private fun onRemoteIdChanged(authState: AuthState) {
        log("fireRemoteIdSubject changed to $authState")
        when (authState) {
            is AuthState.LoggedIn -> {
                fireStoreService.updateMembershipListener(authState.tspId)
            }
            else -> {
                fireStoreService.updateMembershipListener("")
            }
        }
    }

    private fun getAllowedDevices(model: SystemListenerModel): Set<AllowedDevice> =
        model.allowedDevice

    /**
     * Example: LoggedIn with a non-empty token and two system devices gives three entries, with
     * the user's entry appended last. An empty token or any other auth state gives an empty list,
     * which drops the system's devices too.
     */
    private fun combineAllowedState(
        remoteId: AuthState,
        fcmToken: String,
        devices: Set<AllowedDevice>
    ): Pair<AuthState, List<AllowedDevice>> {
        log("Changes - remoteId - $remoteId fcmToken - $fcmToken, devices $devices")
        return if (remoteId is AuthState.LoggedIn
            && fcmToken.isNotEmpty()
        ) {
            // The logged-in user's own device is allowed alongside the system's devices
            val mutableDevices = devices.toMutableList()
            mutableDevices.add(
                AllowedDevice(
                    remoteId.userIdString,
                    fcmToken
                )
            )
            Pair(remoteId, mutableDevices.toList())
        } else {
            Pair(remoteId, emptyList())
        }
    }

    /**
     * When not logged in, no backend call is made and a NotAMember value completes the step; these
     * mixed result types are why this returns Single<out Any>.
     */
    private fun setAllowedForRemote(pair: Pair<AuthState, List<AllowedDevice>>): Single<out Any> {
        val (remoteId, devices) = pair
        return if (remoteId is AuthState.LoggedIn) {
            log("setAllowed called with $devices")
            setAllowed(devices).subscribeOn(Schedulers.io())
        } else {
            Single.just(MembershipStatus.NotAMember)
        }
    }

    /**
     * Reads the current auth value without waiting. If no value is held yet, or it is not
     * LoggedIn, a fixed error message is returned as a successful Single rather than as an error.
     */
    override fun redeemCode(code: String): Single<String> {
        val id = fireRemoteId.stateSubject.value
        return if (id is AuthState.LoggedIn) {
            membershipComms
                .pairTspWithCode(
                    tspId = id.tspId,
                    code = code
                )
                .doOnSuccess { onCodeRedeemed(it) }
        } else {
            Single.just("There was an error, please try again in a few minutes")
        }
    }

    companion object {
        private const val TAG = "MembershipRepositoryTSP"
    }
}
