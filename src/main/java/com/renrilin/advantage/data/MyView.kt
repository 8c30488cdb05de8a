/*
 * Holds the camera and lock lists with a message for each. ModelMerge treats the lists as plain
 * values and replaces them whole when they differ.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.doorbell.models.CameraDetail
import com.renrilin.advantage.locks.model.LockDetail

class MyView {
    @SerializedName("cameraMessage")
    @JvmField
    var cameraMessage: String? = null

    @SerializedName("cameras")
    @JvmField
    var cameras: List<CameraDetail>? = null

    @SerializedName("lockMessage")
    @JvmField
    var lockMessage: String = ""

    @SerializedName("locks")
    @JvmField
    var locks: List<LockDetail>? = null

}
