/*
 * Mirrors camera records from the Firestore camera stream into an ordered camera list, and keeps
 * BriririoController instances matched to that list while the doorbell service reports ready. When
 * the feature is enabled, init starts two subscriptions. Incoming imports are merged on the
 * computation scheduler through updateCameraData. The ready flag, combined with the current camera
 * list, creates and closes controllers on the main scheduler. updateCameraStore publishes each new
 * list to cameraDataList, cameraDataSubject and cameraModelsSubject together. Selection state
 * (selectedDeviceId, selectedEvent, viewMode) is plain mutable state, read by
 * findSelectedController, getSelectedCamera and the event queries.
 */
package com.renrilin.advantage.doorbell

import cloud.ellazo.CameraService
import com.renrilin.advantage.doorbell.models.CameraData
import com.renrilin.advantage.doorbell.models.CameraDataImport
import com.renrilin.advantage.doorbell.models.CameraDetail
import com.renrilin.advantage.doorbell.models.CameraEvent
import com.renrilin.advantage.doorbell.models.CameraEvents
import com.renrilin.advantage.doorbell.models.CameraEventsRequest
import com.renrilin.advantage.doorbell.models.CameraModel
import com.renrilin.advantage.doorbell.models.data
import com.renrilin.advantage.locks.FireStoreService
import app.di2.TabletFeatures
import app.di2.TaggedLogger
import app.di2.subscribeObservableComputation
import app.di2.subscribeObservableMain
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.Maybe
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Keeps the camera list in step with the camera details and holds one Briririo controller per usable camera.
 */
abstract class BriririoRepository(
    appFeature: TabletFeatures,
    fireStoreService: FireStoreService,
    briririoService: DoorbellService,
    val backendComms: CameraService,
) {

    /**
     * This subject has no default, so its value is null until details are emitted.
     * processReceivedCameraData then uses an empty list, so an import published in that state
     * always produces an empty camera list.
     */
    val cameraDetailsSubject = BehaviorSubject.create<List<CameraDetail>>()
    val cameraDataSubject = BehaviorSubject.createDefault<List<CameraData>>(emptyList())
    val cameraModelsSubject = BehaviorSubject.createDefault(emptyList<CameraModel>())
    val initialisedSubject = BehaviorSubject.createDefault(false)
    /**
     * This list is always replaced as a whole and never mutated in place. Code reading it
     * therefore sees either the old list or the new one.
     */
    private var controllers = emptyList<BriririoController>()
    protected var cameraDataList = emptyList<CameraData>()

    val selectedIdSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    enum class ViewMode {
        LIVE_VIEW,
        PLAY_BACK,
        DOWNLOAD
    }

    var viewMode: ViewMode = ViewMode.LIVE_VIEW
    var selectedDeviceId: String? = null
    var selectedEvent: CameraEvent? = null

    init {
        log("init")
        if (appFeature.hasBriririoDoorbell()) {
            // combineLatest emits only after both sources have emitted; cameraDataSubject starts
            // with an empty list, so the first pair appears at the first ready signal.
            // throttleFirst passes the first ready value in each 100 ms window and drops the rest.
            // distinctUntilChanged compares the Pair, so a repeated flag with an equal list does
            // not rerun the controller sync.
            val stateObservable = Observable.combineLatest(
                briririoService.getTicketReadySubject().throttleFirst(
                    100L,
                    TimeUnit.MILLISECONDS
                ),
                cameraDataSubject
            ) { ready: Boolean, camData: List<CameraData> -> toStatePair(ready, camData) }.distinctUntilChanged()
            subscribeObservableMain(stateObservable) { onBriririoStateChanged(it) }

            subscribeObservableComputation(fireStoreService.cameraSubject) {
                processReceivedCameraData(it)
            }
        }
    }

    private fun changeViewMode(mode: ViewMode) {
        viewMode = mode
    }

    /**
     * Only the selection changes here. findSelectedController and getSelectedCamera pick up the
     * new id on their next call.
     */
    fun startLiveView(deviceId: String) {
        selectedDeviceId = deviceId
        changeViewMode(ViewMode.LIVE_VIEW)
    }

    /**
     * selectedDeviceId is left unchanged, so the event being played back need not belong to the
     * selected camera.
     */
    fun startPlayback(cameraEvent: CameraEvent) {
        selectedEvent = cameraEvent
        changeViewMode(ViewMode.PLAY_BACK)
    }

    fun setSensitivity(value: Int): Maybe<Boolean> {
        log("setSensitivity called with $value")
        val controller = findSelectedController()
        // With no controller for selectedDeviceId (none selected, or its data was too incomplete
        // to build one), subscribers get completion without a value.
        if (controller == null) {
            return Maybe.empty()
        }

        // Standard models take detection sensitivity, while doorbell and special model B take
        // alerts sensitivity. toShort wraps out-of-range input, for example 70000 becomes 4464.
        return if (!controller.isDoorbellModel && !controller.isSpecialModelB) {
            controller.setDetectionSensitivity(value.toShort())
        } else {
            controller.setAlertsSensitivity(value.toShort())
        }
    }

    protected fun updateCameraStore(list: List<CameraData>) {
        log("updateCameraStore called with $list")
        cameraDataList = list
        cameraDataSubject.onNext(list)
        cameraModelsSubject.onNext(list.toCameraModels())
    }

    private fun List<CameraData>.toCameraModels() =
        map { CameraModel(it.name, it.deviceId, it.thumbnail ?: "", true) }

    /**
     * Details that have no camera yet get a placeholder holding only a name and id. The result
     * then follows the order of details, and cameras without a detail are dropped. Example:
     * existing [A, B] with details [C, A] gives augmented [A, B, C] and final [C, A]. A duplicate
     * id in details yields that camera twice.
     */
    protected fun syncCameraDetails(details: List<CameraDetail>) {
        val existing = cameraDataList
        val augmented = existing.toMutableList()

        details.forEach {
            if (existing.none { existing -> it.id == existing.deviceId }) {
                augmented.add(CameraData(name = it.name, deviceId = it.id))
            }
        }

        val finalList = mutableListOf<CameraData>()
        for (detail in details) {
            val camera = augmented.firstOrNull { detail.id == it.deviceId }
            camera?.let {
                finalList += it
            }
        }

        // Publishing only on a list inequality keeps subscribers from receiving an identical list.
        if (finalList != existing) {
            updateCameraStore(finalList)
        }
    }

    fun addController(cameraData: CameraData) {
        // An existing controller for the id is kept even if cameraData has changed. When
        // createController returns null, nothing is added.
        if (controllers.none { controller -> controller.deviceId == cameraData.deviceId }) {
            createController(cameraData)?.let { controllers = controllers + it }
        }
    }

    fun findSelectedController(): BriririoController? = controllers.firstOrNull {
        it.deviceId == selectedDeviceId
    }

    fun fetchCameraEvents(
        cameraId: String,
        tspId: String,
        pageSize: Int,
        pageNo: Int
    ): Single<CameraEvents> {
        val request = CameraEventsRequest(cameraId, tspId, pageSize, pageNo)
        return backendComms.getCameraEvents(request)
    }

    /** The backend bearer token; null while signed out. */
    fun getToken(): String? = backendComms.getAuth().getBearerSubject().value

    /** Events of the selected camera between two epoch seconds; the token is the one getToken gave. */
    fun getCameraEvents(token: String, tspId: String, startEpoch: Int, endEpoch: Int): Single<CameraEvents> =
        fetchCameraEvents(selectedDeviceId ?: "", tspId, startEpoch, endEpoch)

    /**
     * Returns null when nothing is selected or the selected id is no longer in the list.
     */
    fun getSelectedCamera(): CameraData? = cameraDataList.firstOrNull { it.deviceId == selectedDeviceId }


    private fun createController(data: CameraData): BriririoController? {
        // All five fields must be non-empty. Cameras created as placeholders by syncCameraDetails
        // carry only a name and id, so they get no controller until a full record replaces them.
        return if (data.deviceId.isNotEmpty() && data.devicePassword.isNotEmpty() && data.modelCode.isNotEmpty()
            && data.deviceVersion.isNotEmpty() && data.ownerTinyuid.isNotEmpty()
        ) {
            log("createBriririoController - creating controller")
            BriririoController(data)

        } else {
            log("createBriririoController - not enough data - returning null")
            null
        }

    }
    private fun log(o: Any) {
        TaggedLogger("BriririoRepository").logAny(o)
    }

    companion object {
        /**
         * An import whose data() is null is logged and skipped, leaving the published list as it
         * was.
         */
        private fun BriririoRepository.processReceivedCameraData(it: CameraDataImport) {
            val cameraDetails = cameraDetailsSubject.value ?: emptyList()
            log("processReceivedCameraData called")
            val cameraData = it.data()

            if (cameraData == null) {
                log("Corrupt camera data received")

            } else {
                updateCameraData(cameraData, cameraDetails)
            }

        }

        private fun toStatePair(
            ready: Boolean,
            camData: List<CameraData>
        ) = Pair(ready, camData)

        /**
         * While the flag is false, nothing changes and existing controllers stay open. Otherwise,
         * ids with no controller are created and controllers whose id left the list are closed.
         * Cameras that fail createController are retried on every later emission, because they
         * still have no controller.
         */
        private fun BriririoRepository.onBriririoStateChanged(it: Pair<Boolean, List<CameraData>>) {
            val (initialised, cameraDataList) = it
            if (initialised) {
                val updatedControllers = controllers.toMutableList()
                val controllersToAdd = cameraDataList.filter { camera ->
                    updatedControllers.none { controller -> controller.deviceId == camera.deviceId }
                }
                val controllersToDelete =
                    updatedControllers.filter { controller ->
                        cameraDataList.none { camera -> camera.deviceId == controller.deviceId }
                    }
                for (data in controllersToAdd) {
                    createController(data)?.let { updatedControllers.add(it) }
                }
                for (controller in controllersToDelete) {
                    // Each dropped controller is closed before it leaves the list, so nothing
                    // still referenced by controllers has been closed.
                    controller.close()
                    updatedControllers.remove(controller)
                }
                // only replace the controller list if it changed
                if (updatedControllers != controllers) {
                    log("Updating BriririoControllers")
                    controllers = updatedControllers
                }

            } else {
                log("BriririoLibrary not initialised")
            }
        }

        /**
         * The import replaces the record with the same id or is appended, but only when a detail
         * with that id exists; otherwise it is ignored. The list is then rebuilt in details order.
         * Example: details [X, Y] with existing [Y] and an import of X gives [Y, X], which is
         * published as [X, Y]. Unlike syncCameraDetails, the result is published even when
         * unchanged.
         */
        private fun BriririoRepository.updateCameraData(
            cameraData: CameraData,
            cameraDetails: List<CameraDetail>
        ) {
            val existing = cameraDataList
            val index = existing.indexOfFirst { it.deviceId == cameraData.deviceId }
            val detailIndex = cameraDetails.indexOfFirst { it.id == cameraData.deviceId }
            val augmented = existing.toMutableList()

            if (detailIndex != -1) {
                if (index != -1) {
                    log("Updating existing data")
                    augmented[index] = cameraData
                } else {
                    log("Adding new camera data")
                    augmented.add(cameraData)
                }
            }
            val finalList = mutableListOf<CameraData>()
            for (detail in cameraDetails) {
                val camera = augmented.firstOrNull { detail.id == it.deviceId }
                camera?.let {
                    finalList += it
                }
            }

            log("finalList $finalList")
            updateCameraStore(finalList)

        }
    }
}
