package com.renrilin.advantage.temperaturelogger.model

/**
 * Maps a Long key (the epoch day) to each day.
 */
data class TempMonth(var tempDays: MutableMap<Long, TempDay>)
