/*
 * Keeps the last sent reading for each sensor uid and decides under a lock, so calls from several
 * threads share one history.
 */
package com.renrilin.advantage.data

import android.os.SystemClock

/**
 * Paces the zone temperatures sent to Firebase: a sensor's reading goes out the first time, when
 * it moved by at least [MIN_TEMP_CHANGE] or when [MIN_INTERVAL_MILLIS] passed since the last one
 * sent. Other readings stay local.
 */
class DataSettings {
    private class Sent(val temp: Float, val time: Long)

    private val lastSent = HashMap<String, Sent>()

    @Synchronized
    fun checkSensorReadyToSend(sensorUid: String, measuredTemp: Float?): Boolean {
        /**
         * A missing reading is never sent and leaves the history unchanged.
         */
        val temp = measuredTemp ?: return false
        /**
         * elapsedRealtime keeps counting during sleep and ignores wall-clock changes.
         */
        val now = SystemClock.elapsedRealtime()
        val last = lastSent[sensorUid]
        /**
         * A reading is held back only when both limits fail. With 22.0 sent two minutes ago, 22.3
         * is held but 22.5 goes out.
         */
        if (last != null && Math.abs(last.temp - temp) < MIN_TEMP_CHANGE && now - last.time < MIN_INTERVAL_MILLIS) return false
        lastSent[sensorUid] = Sent(temp, now)
        return true
    }

    companion object {
        private const val MIN_TEMP_CHANGE = 0.5f
        private const val MIN_INTERVAL_MILLIS = 5 * 60 * 1000L
    }
}
