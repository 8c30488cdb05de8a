package com.renrilin.advantage.doorbell.models

import androidx.annotation.Keep
import b7.c_2

/**
 * Keep stops code shrinking from removing or renaming this class. Missing values become empty
 * strings, not null.
 */
@Keep
data class CameraDetail(
    @c_2("id")
    val id: String = "",
    @c_2("name")
    val name: String = ""
)
