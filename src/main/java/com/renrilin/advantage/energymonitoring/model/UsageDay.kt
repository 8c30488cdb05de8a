package com.renrilin.advantage.energymonitoring.model

/**
 * This has the same shape as EnergyDay.
 */
data class UsageDay(var usageHours: MutableMap<Int, UsageHour>)
