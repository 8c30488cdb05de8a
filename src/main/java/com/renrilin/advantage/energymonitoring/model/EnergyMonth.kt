/*
 * Keys each EnergyDay by a Long in a mutable map held in a mutable field.
 */
package com.renrilin.advantage.energymonitoring.model

data class EnergyMonth(var energyDays: MutableMap<Long, EnergyDay>)
