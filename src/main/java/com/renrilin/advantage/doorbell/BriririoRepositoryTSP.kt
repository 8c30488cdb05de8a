/*
 * Keeps the list of cameras attached to this touch screen in shared preferences and in
 * cameraDetailsSubject, and drives the camera screen from that list. At construction, if the
 * camera feature is on, the stored list is pushed into the subject and three flows are wired.
 * First, membership status, auth state and the camera list combine to pick the shown cameras and
 * the Firestore listeners. Second, registry events are checked with the backend and then added.
 * Third, Firestore imports flagged as deleted remove a camera. The add, remove and move methods
 * write the store and push the same list to the subject.
 */
package com.renrilin.advantage.doorbell

import cloud.ellazo.BackendResult
import cloud.ellazo.CameraService
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.doorbell.models.CameraDataImport
import com.renrilin.advantage.doorbell.models.CameraDetail
import com.renrilin.advantage.doorbell.models.CameraDetails
import com.renrilin.advantage.doorbell.models.DeleteCameraData
import com.renrilin.advantage.doorbell.models.RegisterCameraData
import com.renrilin.advantage.locks.FireStoreService
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.MembershipStatus
import app.di2.TabletFeatures
import app.di2.subscribeObservableIo
import app.firebase.AuthState
import app.firebase.RemoteIdService
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class BriririoRepositoryTSP constructor(
    appFeature: TabletFeatures,
    membershipRepository: MembershipBase,
    fireRemoteId: RemoteIdService,
    briririoService: DoorbellService,
    backendComms: CameraService,
    private val fireStoreService: FireStoreService,
    private val sharedPreferencesStore: SharedPreferencesStore
) : BriririoRepository(
    appFeature,
    fireStoreService,
    briririoService,
    backendComms
) {

    init {
        logMessage("init")
        if (appFeature.hasBriririoDoorbell()) {
            logMessage("Camera feature enabled")

            cameraDetailsSubject.onNext(sharedPreferencesStore.storedCameraDetails.cameras)

            // combineLatest emits only after each of the three sources has emitted once;
            // distinctUntilChanged drops a Pair equal to the previous one, so repeated identical
            // events do not re-run onCameraStateChanged.
            Observable.combineLatest(
                membershipRepository.membershipStatusSubject,
                fireRemoteId.stateSubject,
                cameraDetailsSubject,
                ::resolveCameraState)
                .distinctUntilChanged()
                .subscribeObservableIo(this::onCameraStateChanged)


            briririoService.getCameraRegistrySubject()
                .switchMapSingle {
                    registerCameraRequest(backendComms, it)
                }
                .subscribeObservableIo(this::onRegisterCameraReceived)


            membershipRepository.allowedSubject
                .subscribeObservableIo(this::clearCameraDetails)

            fireStoreService.cameraSubject
                .switchMapSingle(this::onCameraDataImport)
                .subscribeObservableIo(this::onCameraDeleted)


        } else {
            logMessage("Cameras not enabled for this type of app.")
        }

    }


    /**
     * Only an active membership together with a logged-in auth state passes the list through; any
     * other combination yields an empty list with the same auth state. initialisedSubject is fed
     * from the ungated list, so it reports true whenever cameras are stored, whatever the
     * membership.
     */
    private fun resolveCameraState(
        memberStatus: MembershipStatus,
        fireRemoteData: AuthState,
        cameraDetails: List<CameraDetail>
    ): Pair<AuthState, List<CameraDetail>> {

        logMessage("memberStatus $memberStatus, fireRemoteData $fireRemoteData, cameraDetails $cameraDetails")
        initialisedSubject.onNext(cameraDetails.isNotEmpty())

        if (memberStatus == MembershipStatus.ActiveMember && fireRemoteData is AuthState.LoggedIn) {
            return Pair(fireRemoteData, cameraDetails)
        }
        return Pair(fireRemoteData, emptyList())
    }

    private fun onCameraStateChanged(state: Pair<AuthState, List<CameraDetail>>) {
        val fireRemoteData = state.first
        val cameraDetails = state.second
        logMessage(
            "fireRemoteData changed to $fireRemoteData " +
                "cameraDetails changed to $cameraDetails"
        )

        syncCameraDetails(cameraDetails)
        // Only the logged-in, non-empty case starts Firestore listeners, keyed by the auth user
        // id, and clears the message with an empty string; the other two branches remove the
        // listeners and publish an explanatory message instead.
        if (fireRemoteData !is AuthState.LoggedIn) {
            fireStoreService.removeCameraListeners()
            this.selectedIdSubject
                .onNext(
                    "Offline - this Touch Screen needs " +
                        "to be connected to the internet and remote " +
                        "access enabled for cameras to show."
                )
        } else if (cameraDetails.isEmpty()) {
            fireStoreService.removeCameraListeners()
            this.selectedIdSubject.onNext("No cameras have been added to this Touch Screen")
        } else if (cameraDetails.isNotEmpty()) {
            this.selectedIdSubject.onNext("")
            fireStoreService.addCameraListeners(
                tspId = (fireRemoteData).userIdString,
                cameras = cameraDetails
            )
        }
    }

    /**
     * Only the three listed model codes reach the backend; any other code, including a missing
     * one, throws instead of returning a Single. A reply whose result is not "success" becomes an
     * error inside map.
     */
    private fun registerCameraRequest(
        backendComms: CameraService,
        registerCameraData: RegisterCameraData
    ): Single<RegisterCameraData> {
        when (val modelCode = registerCameraData.deviceModel.modelCode ?: "") {
            "010329",
            "010501",
            "010891",
            -> {
                return backendComms.registerCamera(registerCameraData)
                    .subscribeOn(Schedulers.io())
                    .map {
                        checkRegisterSuccess(registerCameraData, it)
                    }
            }
            else -> throw Throwable("Trying to register a device that is not allowed, " +
                "model code: $modelCode")
        }
    }

    private fun onRegisterCameraReceived(
        data: RegisterCameraData,
    ) {
        logMessage("registerCameraSubject received $data from registerCamera backend")
        val deviceId = data.deviceModel.deviceId
        val modelCode = data.deviceModel.modelCode
        val deviceName = data.deviceModel.deviceName ?: "Camera"
        // A missing deviceId or modelCode skips the add, while a missing name falls back to
        // "Camera".
        if (deviceId != null && modelCode != null) {
            addCamera(deviceId, modelCode, deviceName)
        } else {
            logMessage("Missing deviceId or ModelCode")
        }
    }

    /**
     * Runs on each allowedSubject emission and resets the stored list to an empty CameraDetails;
     * the value of allowed is not consulted.
     */
    private fun clearCameraDetails(allowed: Boolean) {
        sharedPreferencesStore.storedCameraDetails = CameraDetails()
    }
    private fun onCameraDataImport(importData: CameraDataImport): Single<String> {
        val deviceId = importData.deviceId
        // removeCamera updates the local list at once and returns the backend delete Single, whose
        // string reaches onCameraDeleted.
        return if (importData.deleted == true && (deviceId != null)) {
            removeCamera(deviceId)
        } else {
            Single.never()
        }
    }
    private fun checkRegisterSuccess(
        data: RegisterCameraData,
        result: BackendResult
    ): RegisterCameraData {

        if (result.result != "success") {
            throw Throwable("Error from backend")
        }
        return data
    }
    private fun onCameraDeleted(s: String) {
        logMessage("Camera deleted by request of firebase")
    }
    private fun logMessage(s: String) {
        Timber.tag("BriririoRepositoryTSP").d(s)
    }
    /**
     * Rebuilds the camera data list in stored order, copying each stored name onto the
     * cameraDataList entry with the same id. Stored cameras with no matching entry are dropped:
     * stored [A "Front", B "Back"] with data only for B gives [B named "Back"].
     */
    private fun refreshCameraNames() {
        val stored = sharedPreferencesStore.storedCameraDetails
        val cameraDataList = this.cameraDataList
        val newCameraList = stored.cameras.mapNotNull {
            val item = cameraDataList.firstOrNull { cam ->
                cam.deviceId == it.id
            }
            item?.copy(name = it.name)
        }
        updateCameraStore(newCameraList)
    }

    /**
     * The matching entry is renamed and the others keep their order; an unknown id still rewrites
     * and republishes an unchanged list before the names are refreshed.
     */
    private fun renameCamera(deviceId: String, name: String) {
        val stored = sharedPreferencesStore.storedCameraDetails
        val matchedDetails = stored.cameras.map { cameraEntry ->
            if (cameraEntry.id == deviceId) {
                cameraEntry.copy(name = name)
            } else {
                cameraEntry
            }
        }
        stored.copy(cameras = matchedDetails).also {
            sharedPreferencesStore.storedCameraDetails = it
            cameraDetailsSubject.onNext(it.cameras)
            refreshCameraNames()
        }
    }

    /**
     * Starts from the subject's current list, not the store. A known id is replaced in place so
     * its position is kept, and a new id is appended: [A, B] renaming B gives [A, B'], adding C
     * gives [A, B, C].
     */
    fun addCamera(deviceId: String, modelCode: String, deviceName:String) {
        logMessage("addCamera called $deviceId, $modelCode")
        val cameras = cameraDetailsSubject.value?.toMutableList() ?: mutableListOf()
        val existingIndex = cameras.indexOfFirst { it.id == deviceId }
        if (existingIndex == -1) {
            cameras.add(CameraDetail(deviceId, deviceName))
        } else {
            cameras[existingIndex] = CameraDetail(deviceId, deviceName)
        }
        sharedPreferencesStore.storedCameraDetails = CameraDetails(cameras)
        cameraDetailsSubject.onNext(cameras)
    }

    /**
     * Example: [A, B, C] with itemId C and i 0 gives index 2, removeAt yields C, and add at 0
     * gives [C, A, B]. i must lie between 0 and the size minus one or add throws; an unknown id or
     * an unchanged position does nothing.
     */
    fun moveCamera(itemId: String, i: Int) {
        val cameraDetails = sharedPreferencesStore.storedCameraDetails
        val cameras = cameraDetails.cameras.toMutableList()
        val index = cameras.indexOfFirst { it.id == itemId }
        if (index != -1 && index != i) {
            cameras.add(i, cameras.removeAt(index))
            if (cameras != cameraDetails.cameras) {
                Timber.d("cameras ${cameraDetails.cameras}, newCameras = $cameras")
                val newCameraDetails = (cameraDetails.copy(cameras = cameras))
                sharedPreferencesStore.storedCameraDetails = newCameraDetails
                cameraDetailsSubject.onNext(newCameraDetails.cameras)
                refreshCameraNames()
            }
        }
    }

    fun removeCamera(deviceId: String): Single<String> {
        logMessage("removeCamera called")
        val cameras = cameraDetailsSubject.value?.toMutableList() ?: mutableListOf()
        val newCameras =
            cameras.filter {
                it.id != deviceId
            }

        // The store and subject are only rewritten when the id was present, but the backend delete
        // Single is returned in every case.
        if (newCameras != cameras) {
            val newCameraDetails = CameraDetails(newCameras)
            sharedPreferencesStore.storedCameraDetails = newCameraDetails
            cameraDetailsSubject.onNext(newCameraDetails.cameras)
        }
        return backendComms.deleteCamera(DeleteCameraData(deviceId))
    }

    fun renameSelectedCamera(text: String) {
        selectedDeviceId?.let {
            renameCamera(it, text)
        }
    }
}
