package com.renrilin.advantage.temperaturelogger.model

/**
 * Maps a Long key to each day; var lets the whole map be replaced.
 */
data class TempMonth(var tempDays: Map<Long, TempDay>)
