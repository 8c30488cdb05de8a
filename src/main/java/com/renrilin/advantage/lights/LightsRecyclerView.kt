/*
 * RecyclerView for the lights list that blocks light updates from the shared store while a drag is
 * in progress. It lifts the block once scrolling comes to rest, under the same MasterStore class
 * lock.
 */
package com.renrilin.advantage.lights

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.jsondata.MasterStore
import timber.log.Timber

class LightsRecyclerView : RecyclerView {
    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        Timber.d("Scrollstate $state")
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // Only dragging and idle change the flag; the settling state after a fling keeps the
            // block on until the list stops.
            when (state) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    masterStore.dataStorage.lightStore.setBlockLightUpdates(context, true)
                }
                RecyclerView.SCROLL_STATE_IDLE -> {
                    masterStore.dataStorage.lightStore.setBlockLightUpdates(context, false)
                }
                else -> {
                }
            }
        }


    }

    /**
     * The context parameter accepts null, but a null value throws at the !! before construction.
     */
    constructor(context: Context?) : super(context!!)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
    ) : super(context!!, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
    ) : super(context!!, attrs, defStyle)

    companion object {
        private val logTag = LightsRecyclerView::class.java.simpleName
    }
}
