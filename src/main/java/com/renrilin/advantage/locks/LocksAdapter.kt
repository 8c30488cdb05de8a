/*
 * Renders lock rows in a diffing list, where LockDiffCallback decides which items changed. A full
 * bind hands the model and the repository to the holder. A bind that carries payloads treats each
 * payload as a list of LockAttribute values and refreshes only those views from the item's current
 * model.
 */
package com.renrilin.advantage.locks

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.renrilin.advantage.locks.model.LockModel
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class LocksAdapter(private val locksRepository: LocksRepository) :
    ListAdapter<LockModel, LockViewHolder>(LockDiffCallback()) {

    override fun onBindViewHolder(holder: LockViewHolder, position: Int) {
        val lockModel = getItem(position)
        holder.bind(lockModel, locksRepository)
    }

    override fun onBindViewHolder(
        holder: LockViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val lockModel = getItem(position)
        // An empty payload list means a full rebind, and the base implementation routes it to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            Timber.d("onBindViewHolder payload is null")
            super.onBindViewHolder(holder, position, payloads)
        } else {
            Timber.d("onBindViewHolder payload is $payloads")
            // Each payload is expected to be a list of changed lock attributes
            payloads.forEach {
                if (it is List<*>) {
                    it.forEach { any ->
                        Timber.d(any?.toString())
                        // Attributes not matched here are logged and otherwise ignored.
                        when (any) {
                            LockAttribute.NAME -> holder.setLockName(lockModel.name)
                            // A desired change and a reported change both redraw the state from
                            // both values, since updateState takes the pair.
                            LockAttribute.DESIRED_STATE -> holder.updateState(
                                lockModel.desiredState,
                                lockModel.actualState
                            )
                            LockAttribute.REPORTED_STATE -> holder.updateState(
                                lockModel.desiredState,
                                lockModel.actualState
                            )
                            LockAttribute.UPDATED_TIMESTAMP -> holder.setLastUpdated(
                                lockModel.timeStampText
                            )
                            LockAttribute.LOW_BATTERY -> holder.setLowBattery(lockModel.lowBattery)
                        }
                    }
                } else {
                    // A payload that is not a list is logged and skipped, so no view is refreshed
                    // for it.
                    Timber.e("List not supplied as payload")
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            LockViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The row is not attached here, because the RecyclerView attaches it itself.
        val view = inflater.inflate(R.layout.layout_lock, parent, false)
        return LockViewHolder(view)
    }
}
