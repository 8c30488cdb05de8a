/*
 * Holds a single result string, which Gson maps from the JSON key "result".
 */
package com.renrilin.advantage.doorbell.models

import com.google.gson.annotations.SerializedName

data class SetListenerResult(@SerializedName("result") val result: String)
