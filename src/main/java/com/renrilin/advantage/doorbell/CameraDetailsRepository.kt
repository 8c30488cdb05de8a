/*
 * Builds the phone's camera state from the master JSON store and the remote auth state. When the
 * doorbell feature is on, it pairs each auth state with the store's camera list. A logged-in state
 * with cameras starts Firestore camera listeners, fills the camera store and saves the list per
 * tspId. Any other state removes the listeners and empties the store. The list, or an empty one
 * when logged out, goes into cameraDetailsSubject, whose changes drive syncCameraDetails, while
 * the store's camera message feeds selectedIdSubject.
 */
package com.renrilin.advantage.doorbell

import cloud.ellazo.CameraService
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.JsonDataStore
import com.renrilin.advantage.doorbell.models.CameraDetail
import com.renrilin.advantage.doorbell.models.CameraPhoneStore
import com.renrilin.advantage.doorbell.models.toCameraData
import com.renrilin.advantage.locks.FireStoreService
import app.di2.TabletFeatures
import app.di2.subscribeObservableComputation
import app.di2.subscribeObservableIo
import app.firebase.AuthState
import app.firebase.RemoteIdService
import io.reactivex.Observable
import timber.log.Timber

class CameraDetailsRepository(
    appFeature: TabletFeatures,
    fireRemoteId: RemoteIdService,
    masterStore: JsonDataStore,
    briririoService: DoorbellService,
    backendComms: CameraService,
    private val sharedPreferencesStore: SharedPreferencesStore,
    private val fireStoreService: FireStoreService

    ) : BriririoRepository(
    appFeature,
    fireStoreService,
    briririoService,
    backendComms
) {

    /**
     * A null camera list becomes an empty list. distinctUntilChanged drops a list equal to the
     * last one, so store updates that leave the cameras unchanged don't re-run the combine below.
     */
    private val cameraDetailsObservable: Observable<List<CameraDetail>> =
        masterStore.dataMyViewBehaviorSubject.map {
            return@map it.cameras ?: listOf()
        }
            .distinctUntilChanged()

    /**
     * When hasBriririoDoorbell is false, no subscription below is made, so this class never feeds
     * the subjects.
     */
    init {
        log("init")
        // Exit here if the camera feature is not enabled for this app
        if (!appFeature.hasBriririoDoorbell()) {
            log("Not enabled for this type of app.")
        } else {
            log("Camera enabled for this app")

        val combinedObservable = Observable.combineLatest(
            fireRemoteId.stateSubject,
            cameraDetailsObservable
        ) { fdata: AuthState, cameraDetails: List<CameraDetail> ->
            log("fireRemoteData $fdata, cameraDetails $cameraDetails")
            // This is true as soon as any camera exists, even before login, and it is re-sent on
            // every combined emission.
            initialisedSubject.onNext(cameraDetails.isNotEmpty())
            return@combineLatest Pair(fdata, cameraDetails)
        }.distinctUntilChanged()

        // For example, LoggedIn with two cameras starts listeners for that tspId. A later logout
        // with the same cameras takes the else branch, which removes the listeners and empties the
        // camera store.
        subscribeObservableIo(combinedObservable) { (fireRemoteData, cameraDetails) ->
            if (fireRemoteData is AuthState.LoggedIn && cameraDetails.isNotEmpty()) {
                fireStoreService.addCameraListeners(
                    fireRemoteData.tspId,
                    cameraDetails
                )

                updateCameraStore(cameraDetails.toCameraData)

                // updates shared preferences for persistence
                storeCameraDetails(fireRemoteData.tspId, cameraDetails)

                log("Started camera listener")
            } else {
                fireStoreService.removeCameraListeners()
                updateCameraStore(listOf())
                log("Stopped camera listener")
            }

            // Logged-in states pass the list through, even an empty one; every other auth state
            // yields an empty list.
            cameraDetailsSubject.onNext(if (fireRemoteData is AuthState.LoggedIn) cameraDetails else listOf())
        }

        // A null message maps to an empty string, which the list fragment treats as "hide the
        // message".
        val cameraMessageObservable = masterStore.dataMyViewBehaviorSubject.map {
            return@map it.cameraMessage ?: ""
        }
        subscribeObservableIo(cameraMessageObservable) {
            selectedIdSubject.onNext(it)
        }


        // Because of the distinct filter, syncCameraDetails runs only when the list actually
        // changes; repeated empty lists after logout sync once.
        val distinctObs = cameraDetailsSubject.distinctUntilChanged()
        subscribeObservableComputation(distinctObs) {
            log("cameraDetailsSubject updated")
            syncCameraDetails(it)
        }
        }
    }

    private fun log(msg: String) {
        Timber.tag("BriririoRepositoryPhone").d(msg)
    }


    /**
     * This writes only when the list stored for this tspId differs. It copies the map, replaces
     * that one entry, keeps every other tspId's entry and stores a new CameraPhoneStore.
     */
    private fun storeCameraDetails(tspId: String, cameraDetails: List<CameraDetail>) {

        val store = sharedPreferencesStore.phoneCameraStore

        if (store.store.get(tspId) != cameraDetails) {
            // details different from stored, update local store
            log("Camera details updated - updating local cache, new data: $cameraDetails")

            val mutableMap = store.store.toMutableMap()
            mutableMap[tspId] = cameraDetails
            sharedPreferencesStore.phoneCameraStore = CameraPhoneStore(mutableMap)
        }

    }


}
