/*
 * Holds one day's temperature readings in a mutable list.
 */
package com.renrilin.advantage.temperaturelogger.model

data class TempDay(val temps: MutableList<Double>)
