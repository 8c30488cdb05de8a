/*
 * Supplies the base repository with lock details taken from the stored MyView data, when the lock
 * feature is on. Each change updates hasLocksSubject and lockDetailsSubject, which drive the base
 * class's listener and import streams.
 */
package com.renrilin.advantage.locks

import app.di2.TabletFeatures
import app.di2.TaggedLogger
import app.di2.subscribeObservableIo
import cloud.ellazo.CameraService
import com.renrilin.advantage.data.JsonDataStore
import com.renrilin.advantage.locks.model.LockDetail
import com.renrilin.advantage.systemlistener.SystemListener
import app.firebase.RemoteIdService

class LocksRepositoryPhone constructor(
    fireStoreService: FireStoreService,
    systemListener: SystemListener,
    appFeature: TabletFeatures,
    fireRemoteId: RemoteIdService,
    backendComms: CameraService,
    masterStore: JsonDataStore,
) : LocksRepository(
    fireStoreService = fireStoreService,
    systemListener = systemListener,
    appFeature = appFeature,
    fireRemoteId = fireRemoteId,
    backendComms = backendComms,
    masterStore = masterStore,
) {

    private fun log(s: String) {
        TaggedLogger("LocksRepositoryPhone").logMessage(s)
    }

    // Lock details taken from the MyView data, empty when none are present
    private val myViewLockDetails = masterStore.dataMyViewBehaviorSubject.map { myViewModel ->
        myViewModel.locks ?: listOf()
    }.distinctUntilChanged()

    init {
        if (appFeature.hasGainsboroughLock()) {
            log("init")
            // Equal lists in a row are dropped by distinctUntilChanged before they reach
            // updateLockDetails, so unchanged data does not re-trigger the base class streams.
            subscribeObservableIo(
                observable = myViewLockDetails,
                onNext = {
                    updateLockDetails(it)
                }
            )
        }
    }

    /**
     * hasLocksSubject is set before the details are published, so it already reflects the new list
     * when the base class streams react.
     */
    private fun updateLockDetails(list: List<LockDetail>) {
        hasLocksSubject.onNext(list.isNotEmpty())
        log("Lock details updated to $list")
        lockDetailsSubject.onNext(list)
    }


}
