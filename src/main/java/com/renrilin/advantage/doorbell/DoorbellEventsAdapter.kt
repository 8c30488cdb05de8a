/*
 * Feeds CameraEvent rows into DoorbellEventViewHolder, with EventDiffCallback deciding which items
 * changed. A full bind goes through bind, while a bind with payloads refreshes only the parts
 * named by EventField values, so a changed thumbnail does not redraw the description and vice
 * versa.
 */
package com.renrilin.advantage.doorbell

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.renrilin.advantage.doorbell.models.CameraEvent
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class DoorbellEventsAdapter(
    private val briririoCameraRepository: BriririoRepository
) :
    ListAdapter<CameraEvent, DoorbellEventViewHolder>(EventDiffCallback()) {

    override fun onBindViewHolder(
        holder: DoorbellEventViewHolder,
        position: Int
    ) {
        holder.bind(getItem(position), briririoCameraRepository)
    }

    override fun onBindViewHolder(
        holder: DoorbellEventViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = getItem(position)
        if (payloads.isEmpty()) {
            Timber.d("onBindViewHolder payload is null")
            // With no payloads, the base ListAdapter falls back to the two-argument
            // onBindViewHolder, which performs a full bind.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            Timber.d("onBindViewHolder payload is $payloads")
            for (payload in payloads) {
                // Each payload must be a List of EventField values; several lists can arrive
                // together when updates are merged, and unknown values are ignored.
                if (payload is List<*>) {
                    for (p in payload) {
                        Timber.d(p?.toString())
                        when (p) {
                            EventField.ALARMTYPE -> {
                                holder.updateDescription(
                                    item.alarmType,
                                    item.timeEpocSeconds,
                                    item.durtTime
                                )
                            }

                            EventField.THUMBNAIL -> {
                                holder.updateThumbnail(item.thumbnailPath)
                            }
                        }
                    }
                } else {
                    Timber.d("List not supplied as payload")
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoorbellEventViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_doorbell_event, parent, false)

        // Clips the row's content to its outline, such as a rounded background shape.
        view.clipToOutline = true

        return DoorbellEventViewHolder(
            view
        )
    }
}
