/*
 * Zone reading; timeStampEpochMillis sits outside the constructor, so equals and copy ignore it.
 */
package com.renrilin.advantage.zonelogger.model

data class ZoneModel(
    var zoneID: String = "",
    val setTemp: Float = 0F,
    val measuredTemp: Float = 0F,
    val motorPercent: Int = 0
) {
    var timeStampEpochMillis: Long = 0
}
