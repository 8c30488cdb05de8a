/*
 * Holds one amount of work for an aircon ID at an epoch-millisecond time.
 */
package com.renrilin.advantage.airconworklogger.model

data class AirconWorkLog(
    val airconID: String,
    val work: Double,
    val timestampEpochMillis: Long
)
