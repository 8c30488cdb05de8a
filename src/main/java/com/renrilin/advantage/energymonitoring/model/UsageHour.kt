package com.renrilin.advantage.energymonitoring.model

/**
 * Changing any counter changes hashCode, so avoid using these as map or set keys.
 */
data class UsageHour(var cool: Int, var heat: Int, var fan: Int, var dry: Int)
