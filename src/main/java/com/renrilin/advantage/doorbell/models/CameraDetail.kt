/*
 * Maps a camera's JSON id and name, each defaulting to an empty string; @Keep stops code shrinking
 * from removing or renaming the class.
 */
package com.renrilin.advantage.doorbell.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CameraDetail(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("name")
    val name: String = ""
)
