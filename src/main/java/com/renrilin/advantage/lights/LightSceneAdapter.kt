/*
 * Feeds a RecyclerView with one row per light scene, taking the count from the scene store in
 * MasterStore. Each row is a SceneViewHolder inflated from layout_light_scene. Each row registers
 * its receiver when attached to the window and unregisters it when detached. registerListener
 * makes this adapter the store's scene change listener, and the store's added, removed and updated
 * callbacks become RecyclerView notify calls. unregisterListener clears that listener again by
 * setting it to null.
 */
package com.renrilin.advantage.lights

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.data.LightScenes
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class LightSceneAdapter(private val iconWidth: Int, private val iconHeight: Int, private val iconPadding: Int, private val sceneListener: SceneViewHolder.SceneListener) : RecyclerView.Adapter<SceneViewHolder>(), LightScenes.OnSceneChangeListener {
    override fun onBindViewHolder(holder: SceneViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_light_scene, parent, false)
        // Every holder gets the same icon width, height, padding and scene listener that the
        // adapter was given.
        return SceneViewHolder(view, this.iconWidth, this.iconHeight, this.iconPadding, this.sceneListener)
    }

    override fun onViewAttachedToWindow(holder: SceneViewHolder) {
        // Receivers live only while a row is on screen, so detached or recycled rows stop
        // listening.
        holder.registerReceiver()
    }
    override fun onViewDetachedFromWindow(holder: SceneViewHolder) {
        holder.unregisterReceiver()
    }


    fun registerListener() {
        synchronized(MasterStore::class.java) {
            // Pair with unregisterListener; until it is called, every scene change arrives here
            // and becomes a notify call.
            MasterStore.instance.dataStorage.lightScenes.setOnSceneChangeListener(this)
        }
    }

    fun unregisterListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.lightScenes.setOnSceneChangeListener(null)
        }
    }

    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            // Read live from the store under the lock, so it must agree with the positions that
            // the notify callbacks report.
            return MasterStore.instance.dataStorage.lightScenes.numberOfScenes()
        }
    }

    override fun onSceneAdded(uid: String?, position: Int, totalScenes: Int) {
        Timber.d("Scene added ${uid} at ${position}")
        // The listener's position and totalScenes are passed on unchanged as the start and count
        // of the inserted range.
        notifyItemRangeInserted(position, totalScenes)

    }

    override fun onSceneRemoved(uid: String?, position: Int, totalScenes: Int) {
        Timber.d("Removing scene ${uid} from ${position}")
        notifyItemRangeRemoved(position, totalScenes)
    }

    override fun onSceneUpdated(uid: String?, position: Int) {
        Timber.d("Scene updated ${uid} at ${position}")
        // Rebinds only the row at the given position.
        notifyItemChanged(position)
    }

    companion object {
        private val TAG = LightSceneAdapter::class.java.simpleName
    }
}
