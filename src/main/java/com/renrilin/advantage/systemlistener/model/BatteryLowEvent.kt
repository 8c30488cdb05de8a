/*
 * Immutable record of one low-battery event: its id and timestamp.
 */
package com.renrilin.advantage.systemlistener.model

data class BatteryLowEvent (
    val id: String,
    val timestamp: Long
)
