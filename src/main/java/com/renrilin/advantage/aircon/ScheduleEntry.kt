/*
 * Holds one schedule entry: a fixed id, three mutable flags, and a mutable time string copied from
 * the constructor argument.
 */
package com.renrilin.advantage.aircon

class ScheduleEntry(
    val id: Int,
    var isActive: Boolean,
    _sTimeString: String,
    var isEnabled: Boolean,
    var isRepeating: Boolean,
) {
    var timeString: String = _sTimeString

    companion object {
        const val MODE_ONE: Int = 1
        const val MODE_TWO: Int = 2
    }
}
