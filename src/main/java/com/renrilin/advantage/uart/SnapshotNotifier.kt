/*
 * Publishes copies of the tablet's stored MasterData. getSystemData and notifyChanged both take
 * their copy inside DataRepository's class lock, so a reader never sees a half-updated object.
 * notifyChanged then runs a task on the ExecutorService from Koin. That task stores and broadcasts
 * the copy through MasterStore, under MasterStore's class lock, and then passes the same copy to
 * SystemListener.
 */
package com.renrilin.advantage.uart

import android.content.Context
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.systemlistener.SystemListener
import org.koin.java.KoinJavaComponent
import java.util.concurrent.ExecutorService

/**
 * Tells the screens (and, through MasterStore, the cloud) and the SystemListener that the wall
 * tablet's MasterData changed: aircons, system, snapshots. They get a copy, never the stored object.
 */
object SnapshotNotifier {
    /**
     * Returns the object itself; the context is not used.
     */
    @JvmStatic
    fun getInstance(context: Context) = this

    /** A copy of the tablet's stored system data. */
    fun getSystemData(context: Context): SystemData =
        synchronized(DataRepository::class.java) { DataRepository.getMasterData(context).system.copy() }

    fun notifyChanged(context: Context) {
        val copy = synchronized(DataRepository::class.java) { DataRepository.getMasterData(context).copy() }
        // Callers hold DataRepository's lock, under which MasterStore may not be entered: the
        // copy reaches the screens from the engine's executor, after the caller's step.
        KoinJavaComponent.get<ExecutorService>(ExecutorService::class.java).execute {
            synchronized(MasterStore::class.java) { MasterStore.getInstance().updateLocalStoreAndBroadcast(context, copy, true) }
            KoinJavaComponent.get<SystemListener>(SystemListener::class.java).onMasterDataReceived(copy)
        }
    }
}
