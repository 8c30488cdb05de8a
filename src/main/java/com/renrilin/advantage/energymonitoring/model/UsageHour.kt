/*
 * Holds one hour's four mutable Float values: cool, heat, fan and dry.
 */
package com.renrilin.advantage.energymonitoring.model

data class UsageHour(var cool: Float, var heat: Float, var fan: Float, var dry: Float)
