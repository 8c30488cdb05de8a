package com.renrilin.advantage.energymonitoring.model

/**
 * The map is read-only, and var lets it be replaced but not edited.
 */
data class EnergyDay(var energyHours: Map<Int, EnergyHour>)
