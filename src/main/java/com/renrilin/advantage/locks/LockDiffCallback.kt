/*
 * Tells RecyclerView's DiffUtil how to compare LockModel entries. Identity is the deviceId, and
 * equal contents are judged from five displayed fields. For a changed pair it returns a list of
 * LockAttribute values naming which of those fields differ.
 */
package com.renrilin.advantage.locks

import androidx.recyclerview.widget.DiffUtil
import com.renrilin.advantage.locks.model.LockModel

class LockDiffCallback : DiffUtil.ItemCallback<LockModel>() {
    override fun areItemsTheSame(oldItem: LockModel, newItem: LockModel): Boolean {
        return (oldItem.deviceId == newItem.deviceId)  //these must have the same ID
    }

    /**
     * Fields outside these five are ignored, so a change elsewhere in LockModel causes no rebind.
     */
    override fun areContentsTheSame(oldItem: LockModel, newItem: LockModel): Boolean {
        //if these attributes are equal then there's no change in the contents of the list
        return (oldItem.name == newItem.name
                && oldItem.actualState == newItem.actualState
                && oldItem.desiredState == newItem.desiredState
                && oldItem.timeStampText == newItem.timeStampText
                && oldItem.lowBattery == newItem.lowBattery
                )
    }

    /**
     * DiffUtil asks for a payload only for pairs with equal ids and unequal contents. If name and
     * lowBattery changed, the result is [NAME, LOW_BATTERY], in the order checked below.
     */
    override fun getChangePayload(oldItem: LockModel, newItem: LockModel): Any? {
        val attributes = ArrayList<LockAttribute>()
        if (oldItem.name != newItem.name) {
            attributes.add(LockAttribute.NAME)
        }
        if (oldItem.actualState != newItem.actualState) {
            attributes.add(LockAttribute.REPORTED_STATE)
        }
        if (oldItem.desiredState != newItem.desiredState) {
            attributes.add(LockAttribute.DESIRED_STATE)
        }
        if (oldItem.timeStampText != newItem.timeStampText) {
            attributes.add(LockAttribute.UPDATED_TIMESTAMP)
        }
        if (oldItem.lowBattery != newItem.lowBattery) {
            attributes.add(LockAttribute.LOW_BATTERY)
        }
        return if (attributes.isEmpty()) null else attributes
    }
}
