/*
 * Tells a RecyclerView adapter how CameraModel rows changed: rows match by deviceId and count as
 * unchanged when name and thumbnail are equal. When they differ, the payload is a list of
 * ListItemPart values, so only those parts of the row are rebound.
 */
package com.renrilin.advantage.doorbell

import androidx.recyclerview.widget.DiffUtil
import com.renrilin.advantage.doorbell.models.CameraModel

class CameraDiffCallback : DiffUtil.ItemCallback<CameraModel>() {
    override fun areItemsTheSame(oldItem: CameraModel, newItem: CameraModel): Boolean {
        return oldItem.deviceId == newItem.deviceId
    }

    override fun areContentsTheSame(oldItem: CameraModel, newItem: CameraModel): Boolean {
        return oldItem.name == newItem.name && oldItem.thumbnail == newItem.thumbnail
    }

    override fun getChangePayload(oldItem: CameraModel, newItem: CameraModel): Any? {
        val diff = mutableListOf<ListItemPart>()

        if (oldItem.name != newItem.name) {
            diff.add(ListItemPart.NAME)
        }

        if (oldItem.thumbnail != newItem.thumbnail) {
            diff.add(ListItemPart.THUMBNAIL)
        }

        if (oldItem.showPlayButton != newItem.showPlayButton) {
            diff.add(ListItemPart.PLAY_BUTTON)
        }

        // An empty list becomes null, so the row is rebound without a payload; a new thumbnail
        // alone yields [THUMBNAIL].
        return if(diff.isEmpty())
            null
        else
            diff
    }
}
