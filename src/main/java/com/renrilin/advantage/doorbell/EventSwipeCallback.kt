/*
 * An ItemTouchHelper callback for the camera list that allows dragging in all four directions and
 * no swiping. When a camera row is dragged over another row, the dragged camera's id and the
 * target's adapter position go to the repository. Only a BriririoRepositoryTSP moves the camera.
 */
package com.renrilin.advantage.doorbell

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import timber.log.Timber

class EventSwipeCallback(private val briririoRepository: BriririoRepository) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Swapping Camera
        Timber.d("onMove")
        // The cast throws ClassCastException if the dragged holder is not a CameraViewHolder.
        val cameraId = (viewHolder as CameraViewHolder).cameraId
        val targetPosition = target.adapterPosition
       // Only a BriririoRepositoryTSP can move a camera; other repositories ignore the drag.
       if (briririoRepository is BriririoRepositoryTSP) {
           (briririoRepository as BriririoRepositoryTSP).moveCamera(cameraId, targetPosition)
        }
        // Returning false tells ItemTouchHelper the move didn't happen, so it doesn't call
        // onMoved.
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        Timber.d("onSwiped")
    }

}
