/*
 * Gson-mapped token response, plus a string-to-boolean map read from allowedTsp.
 */
package com.renrilin.advantage.firebase.model

import com.google.gson.annotations.SerializedName

data class CustomTokenResult(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("allowedTsp")
    val allowedTsp: Map<String, Boolean> = emptyMap()
)
