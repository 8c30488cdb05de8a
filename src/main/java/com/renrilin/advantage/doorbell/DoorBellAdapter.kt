/*
 * Adapts CameraModel items into doorbell cards for a RecyclerView, and CameraDiffCallback decides
 * which items changed. A full bind hands the item and the repository to the view holder. A payload
 * bind refreshes only the name or the thumbnail that the payload asks for.
 */
package com.renrilin.advantage.doorbell

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.renrilin.advantage.doorbell.models.CameraModel
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class DoorBellAdapter(
    private val briririoRepository: BriririoRepository
) : ListAdapter<CameraModel, CameraViewHolder>(CameraDiffCallback()) {

    override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, briririoRepository)

    }

    /**
     * Each payload is expected to be a list of ListItemPart values. For example, [[NAME,
     * THUMBNAIL]] updates both fields and leaves the rest of the card untouched. A payload that is
     * not a list is logged and skipped.
     */
    override fun onBindViewHolder(
        holder: CameraViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

        val item = getItem(position)

        if (payloads.isEmpty()) {
            Timber.d("onBindViewHolder payload is null")
            // An empty payload list means a full rebind: the base implementation routes it to the
            // two-argument onBindViewHolder.
            return super.onBindViewHolder(holder, position, payloads)
        } else {
            Timber.d("onBindViewHolder payload is $payloads")
        }

        for (part in payloads) {
            if (part is List<*>) {
                for (action in part) {
                    Timber.d(action?.toString())
                    if (action == ListItemPart.NAME) {
                        // update name
                        holder.updateName(item.name)
                    } else if (action == ListItemPart.THUMBNAIL) {
                        holder.updateThumbnail(item.thumbnail)
                    }

                }
            } else {
                Timber.d("List not supplied as payload")
            }
        }
    }

    /**
     * The view is inflated without attaching it to the parent; the RecyclerView attaches it
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(
            R.layout.view_holder_doorbell, parent, false
        )

        inflatedView.apply {

            // Clip the content to the view's outline
            clipToOutline = true
        }

        return CameraViewHolder(inflatedView)
    }
}
