package com.renrilin.advantage.energymonitoring.model

/**
 * Hours 0-23 of one day.
 */
data class EnergyDay(var energyHours: MutableMap<Int, EnergyHour>)
