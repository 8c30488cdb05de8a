/*
 * A RecyclerView that blocks thing-store item updates while the user drags the list, and lifts the
 * block once scrolling becomes idle.
 */
package com.renrilin.advantage.things

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.jsondata.MasterStore
import timber.log.Timber

class ThingsRecyclerView : RecyclerView {

    companion object {
        private val TAG = ThingsRecyclerView::class.java.simpleName

    }

    /**
     * The !! means a null context throws NullPointerException before the view is built.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle)


    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        Timber.d( "Scrollstate $state")
        // Locks on the MasterStore class object, so this toggle is serialised with other code
        // holding that same lock.
        synchronized(MasterStore::class.java) {

            // block item updates while dragging, allow them again when idle

            val masterStore = MasterStore.getInstance()

            // The settling state is not handled, so after a fling the block stays on until the
            // idle state arrives.
            when (state) {

                SCROLL_STATE_DRAGGING ->
                    masterStore.dataStorage.thingStore.setBlockItemUpdates(context,true)

                SCROLL_STATE_IDLE ->
                    masterStore.dataStorage.thingStore.setBlockItemUpdates(context,false)

            }
        }
    }

}
