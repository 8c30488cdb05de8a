/*
 * Maps string keys to lists of CameraDetail, read by Gson from "store" and empty by default.
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class CameraPhoneStore(@SerializedName("store") val store: Map<String, List<CameraDetail>> = emptyMap())
