package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/** The setRFPairing request body: pair, unpair or cancel an RF device on the controller [uid]. */
class Jz55Message(
    @SerializedName("uid") @JvmField var uid: String?,
    @SerializedName("pairingControl") @JvmField var pairingControl: Int,
    @SerializedName("rfDeviceType") @JvmField var rfDeviceType: Int,
    @SerializedName("zoneChannelNo") @JvmField var zoneChannelNo: Int?
)
