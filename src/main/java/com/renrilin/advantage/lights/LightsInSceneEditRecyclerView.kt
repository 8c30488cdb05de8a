/*
 * RecyclerView that pauses light updates while the user drags the list. Entering the dragging
 * state tells the shared light store to block updates, and returning to idle unblocks them. The
 * store is reached under a lock on the MasterStore class, so these toggles are serialized with
 * other code that locks that class.
 */
package com.renrilin.advantage.lights

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.jsondata.MasterStore
import timber.log.Timber

class LightsInSceneEditRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        Timber.d("Scrollstate $state")
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // Settling after a fling matches neither branch, so a block set by dragging stays
            // until the list goes idle.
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


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


}
