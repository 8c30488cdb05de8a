/*
 * Tells a RecyclerView adapter how CameraEvent rows changed, treating events with the same
 * timestamp as the same row. Changed fields are reported as EventField values, so only those parts
 * are rebound.
 */
package com.renrilin.advantage.doorbell

import androidx.recyclerview.widget.DiffUtil
import com.renrilin.advantage.doorbell.models.CameraEvent

class EventDiffCallback : DiffUtil.ItemCallback<CameraEvent>() {
    override fun areItemsTheSame(oldItem: CameraEvent, newItem: CameraEvent): Boolean {
        // Two events in the same second are treated as the same row.
        return oldItem.timeEpocSeconds == newItem.timeEpocSeconds
    }

    override fun areContentsTheSame(oldItem: CameraEvent, newItem: CameraEvent): Boolean {
        return oldItem.timeEpocSeconds == newItem.timeEpocSeconds && oldItem.alarmType == newItem.alarmType
    }

    override fun getChangePayload(oldItem: CameraEvent, newItem: CameraEvent): Any? {
        val diff = mutableListOf<EventField>()

        if (oldItem.timeEpocSeconds != newItem.timeEpocSeconds) {
            diff.add(EventField.TIMEEPOCH)
        }

        if (oldItem.thumbnailPath != newItem.thumbnailPath) {
            diff.add(EventField.THUMBNAIL)
        }

        if (oldItem.alarmType != newItem.alarmType) {
            diff.add(EventField.ALARMTYPE)
        }

        // An empty list becomes null, so the row is rebound without a payload.
        return if(diff.isEmpty())
            null
        else
            diff
    }
}
