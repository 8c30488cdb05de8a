/*
 * Groups a month's work logs into one list that can be changed.
 */
package com.renrilin.advantage.airconworklogger.model

data class AirconWorkMonth(
    val airconWorkLogs: MutableList<AirconWorkLog>
)
