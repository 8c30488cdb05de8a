/*
 * Holds one thing of the system as its JSON names it: id, name, value, view type, button look, dip
 * state, dim settings and warning flags. update merges another one in through ModelMerge. doUpdate
 * passes a change on to the matching row of the thing store, and updateThingDataForScene keeps
 * just what a scene stores.
 */
package com.renrilin.advantage.data

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.jsondata.MasterStore

class ThingData() {
    /** The garage push button's look: door up (open), down (closed), moving, or not known. */
    enum class GarageButtonState {
        GARAGE_BUTTON_STATE_UP,
        GARAGE_BUTTON_STATE_DOWN,
        GARAGE_BUTTON_STATE_OPENING,
        GARAGE_BUTTON_STATE_CLOSING,
        GARAGE_BUTTON_STATE_UNKNOWN
    }

    @SerializedName("buttonType")
    @JvmField
    var buttonType: String? = null

    @SerializedName("batteryLow")
    @JvmField
    var batteryLow: Boolean? = null

    @SerializedName("channelDipState")
    @JvmField
    var channelDipState: Int? = null

    @SerializedName("dimPercent")
    @JvmField
    var dimPercent: Int? = null

    @SerializedName("dimOffset")
    @JvmField
    var dimOffset: Int? = null

    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("isCalibrated")
    @JvmField
    var isCalibrated: Boolean? = null

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("RFLinkTimeout")
    @JvmField
    var RFLinkTimeout: Boolean? = null

    @SerializedName("type")
    @JvmField
    var type: Int? = null

    @SerializedName("value")
    @JvmField
    var value: Int? = null

    @JvmOverloads
    fun update(source: ThingData?, changes: ChangeSet?, permitDelete: Boolean = false): Boolean =
        source != null && ModelMerge.merge(this, source, changes, permitDelete)

    /** Shows a change the app made to this thing on the things screens before the system confirms it. */
    fun doUpdate(context: Context?) {
        // The row is looked up by this id; a thing with no row in the thing store does nothing.
        MasterStore.getInstance().dataStorage.thingStore.getItem(id)?.doUpdate(context)
    }

    /** A thing in a scene keeps its id and value. */
    fun updateThingDataForScene(source: ThingData) {
        // Every other field keeps its value; name, type and the rest are not touched.
        id = source.id
        value = source.value
    }
}
