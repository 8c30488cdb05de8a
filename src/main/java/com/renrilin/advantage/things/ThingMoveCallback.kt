/*
 * Drives long-press drag reordering of thing rows in a RecyclerView through ItemTouchHelper. While
 * a ThingViewHolder moves, onMove tells the thing store which id is moving, forwards the target
 * position to the ThingMoveListener and marks a drag in progress in SwipeView; clearView undoes
 * all three when the drag ends. onChildDraw and clearView share isElevated, so a row is lifted and
 * enlarged once at the start of a drag and reset at its end. Group and sensor rows get no movement
 * flags, so they cannot be dragged.
 */
package com.renrilin.advantage.things

import android.graphics.Canvas
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.SwipeView
import com.renrilin.advantage.jsondata.MasterStore
import timber.log.Timber

class ThingMoveCallback(private val adapter: ThingMoveListener) : ItemTouchHelper.Callback() {

    /**
     * True from the first active draw of a drag until clearView, so the lift is applied once per
     * drag rather than on every frame.
     */
    private var isElevated = false

    /**
     * Returning true tells ItemTouchHelper every move was accepted, even for holders that are not
     * ThingViewHolder and so were not passed to the listener.
     */
    override fun onMove(recyclerView: RecyclerView,
                        source: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        if (source is ThingViewHolder) {
            synchronized(MasterStore::class.java) {
                val ds = MasterStore.instance
                ds.dataStorage.thingStore.itemBeingMoved(source.itemView.context, true, source.thingId)
            }
            // The listener receives the target's adapter position, not the source's.
            adapter.onThingMoved2(source, target.adapterPosition)
            SwipeView.setDragInProgress(true)
        }
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if ( viewHolder is ThingViewHolder) {
            when (actionState) {
                ItemTouchHelper.ACTION_STATE_DRAG -> {
                    Timber.d("onSelectedChanged ${viewHolder.thingId } drag")
                }
                ItemTouchHelper.ACTION_STATE_IDLE -> {
                    Timber.d("onSelectedChanged ${viewHolder.thingId } idle")
                }
                else -> {
                    Timber.d("onSelectedChanged ${viewHolder.thingId } $actionState")
                }
            }
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    /**
     * Runs when a drag and its settle animation end; an empty id tells the thing store that no
     * item is being moved.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        synchronized(MasterStore::class.java) {
            val ds = MasterStore.instance
            ds.dataStorage.thingStore.itemBeingMoved(viewHolder.itemView.context, true, "")
        }
        SwipeView.setDragInProgress(false)
        ViewCompat.setScaleX(viewHolder.itemView, 1f)
        ViewCompat.setScaleY(viewHolder.itemView, 1f)
        ViewCompat.setElevation(viewHolder.itemView, 0f)
        isElevated = false
    }

    /**
     * Swipe flags are zero for every holder, so rows are never swiped and onSwiped has nothing to
     * do.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if ( viewHolder is ThingGroupViewHolder ||
                viewHolder is SensorViewHolder ) {
            // no drag or swipe for these types
            0

        } else {
            // drag in any direction
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        }
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun onChildDraw(canvas: Canvas,
                             recyclerView: RecyclerView,
                             viewHolder: RecyclerView.ViewHolder,
                             dX: Float,
                             dY: Float,
                             actionState: Int,
                             isCurrentlyActive: Boolean) {

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

        // Example: the first active frame scales the row to 105% and sets elevation 10; later
        // frames skip this until clearView sets them back to 1 and 0.
        if (isCurrentlyActive && !isElevated) {
            ViewCompat.setScaleX(viewHolder.itemView, 1.05f)
            ViewCompat.setScaleY(viewHolder.itemView, 1.05f)
            ViewCompat.setElevation(viewHolder.itemView, 10f)
            isElevated = true
        }
    }

    interface ThingMoveListener {
        fun onThingMoved2(source: ThingViewHolder, fromPosition: Int)
    }

    companion object {
        private val TAG = ThingMoveCallback::class.java.simpleName
    }
}
