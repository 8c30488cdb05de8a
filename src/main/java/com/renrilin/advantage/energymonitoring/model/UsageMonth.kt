/*
 * Keys each UsageDay by a Long, the same layout that EnergyMonth uses for EnergyDay.
 */
package com.renrilin.advantage.energymonitoring.model

data class UsageMonth(var usageDays: MutableMap<Long, UsageDay>)
