/*
 * Holds one process-wide flag that list drag code sets and swipe code reads.
 */
package com.renrilin.advantage

/**
 * The main screen's swipe between tabs. While a row of a list is dragged its touch gate is on, so
 * the drag is not taken for a swipe.
 */
object SwipeView {
    class TouchGate {
        @Volatile
        var isEnabled = false
    }

    @JvmField
    val touchGate = TouchGate()

    @JvmStatic
    fun setDragInProgress(inProgress: Boolean) {
        // The flag stays as set until the next call; each drag start needs a matching false.
        touchGate.isEnabled = inProgress
    }
}
