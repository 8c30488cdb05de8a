/*
 * Drives long-press drag reordering of light rows through ItemTouchHelper. Group header holders
 * get no movement flags, while every other holder can move in all four directions, and swiping is
 * off. While a LightViewHolder is dragged, each onMove marks it as the light being moved in the
 * light store, passes the target position to the OnLightDragListener and sets SwipeView's drag
 * flag. clearView then clears the moved light id, resets the flag and undoes the scale and
 * elevation that onChildDraw applied. The isElevated field is one value shared by all dragged
 * views, so onChildDraw enlarges a row only once until clearView resets it.
 */
package com.renrilin.advantage.lights

import android.graphics.Canvas

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.renrilin.advantage.SwipeView
import com.renrilin.advantage.jsondata.MasterStore

import timber.log.Timber

class LightDragCallback(private val adapter: OnLightDragListener) : ItemTouchHelper.Callback() {

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder is LightViewHolder) {
            when (actionState) {
                // 2 and 0 are ItemTouchHelper's drag and idle action states; any other state is
                // logged as its raw number.
                2 -> Timber.d("onSelectedChanged ${viewHolder.lightId} drag")
                0 -> Timber.d("onSelectedChanged ${viewHolder.lightId} idle")
                else -> Timber.d("onSelectedChanged ${viewHolder.lightId} $actionState")
            }
        }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

        if (viewHolder is LightViewHolder) {

            synchronized(MasterStore::class.java) {
                MasterStore.getInstance().dataStorage.lightStore.lightBeingMoved(
                        viewHolder.itemView.context, true, viewHolder.lightId)
            }

            adapter.onLightDragged(viewHolder, target.adapterPosition)
            SwipeView.setDragInProgress(true)
        }

        // Returning true tells ItemTouchHelper the move was accepted, including for holders that
        // are not a LightViewHolder.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        synchronized(MasterStore::class.java) {
            MasterStore.getInstance().dataStorage.lightStore.lightBeingMoved(
                    viewHolder.itemView.context, true, "")
        }

        // The values set here match the ones applied in onChildDraw, so a dropped item returns to its normal
        // look.
        SwipeView.setDragInProgress(false)

        ViewCompat.setScaleX(viewHolder.itemView, 1.0f)
        ViewCompat.setScaleY(viewHolder.itemView, 1.0f)
        ViewCompat.setElevation(viewHolder.itemView, 0f)
        isElevated = false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (viewHolder is LightGroupViewHolder) {
            // Flags of 0 mean a group header can be neither dragged nor swiped.
            0
        } else ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    private var isElevated: Boolean = false

    override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                   actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

        if (isCurrentlyActive && !isElevated) {
            // Elevate the view
            ViewCompat.setScaleX(viewHolder.itemView, 1.05f)
            ViewCompat.setScaleY(viewHolder.itemView, 1.05f)
            ViewCompat.setElevation(viewHolder.itemView, 10f)
            isElevated = true
        }
    }

    interface OnLightDragListener {
        fun onLightDragged(holder: LightViewHolder, position: Int)
    }

    companion object {
        private val TAG = LightDragCallback::class.java.simpleName
    }
}
