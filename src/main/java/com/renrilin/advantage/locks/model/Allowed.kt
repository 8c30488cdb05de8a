/*
 * Gson-mapped list of allowed devices plus optional notes text.
 */
package com.renrilin.advantage.locks.model

import com.google.gson.annotations.SerializedName

data class Allowed(
    @SerializedName("allowed") val allowed: List<AllowedDevice>,
    @SerializedName("notes") val notes: String? = null
)
