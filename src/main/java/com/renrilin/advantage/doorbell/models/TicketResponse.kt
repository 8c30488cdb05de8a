/*
 * Holds one string under the JSON key "android", empty when no value is passed in Kotlin.
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class TicketResponse(@SerializedName("android") val android: String = "")
