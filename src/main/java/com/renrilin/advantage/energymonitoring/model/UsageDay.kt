package com.renrilin.advantage.energymonitoring.model

/**
 * This has the same shape as EnergyDay, with Int keys in a replaceable read-only map.
 */
data class UsageDay(var usageHours: Map<Int, UsageHour>)
