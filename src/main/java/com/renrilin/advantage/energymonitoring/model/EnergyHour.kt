/*
 * Holds one hour's energy in kWh and its cost, both as mutable Doubles.
 */
package com.renrilin.advantage.energymonitoring.model

data class EnergyHour(var energykWh: Double, var cost: Double)
