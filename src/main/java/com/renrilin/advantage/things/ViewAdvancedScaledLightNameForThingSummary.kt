/*
 * A non-interactive AutoScaleTextView. It gives the base class a fixed example string through
 * exampleString and hands it four SparseIntArray caches in setCaches.
 */
package com.renrilin.advantage.things

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import com.renrilin.advantage.AutoScaleTextView

class ViewAdvancedScaledLightNameForThingSummary @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoScaleTextView(
    context, attrs, defStyleAttr
) {

    override val exampleString: String
        protected get() = "Lpwing Room"

    /**
     * Returning false means touches are never consumed, so they go on to the parent views.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    companion object {
        /**
         * These caches sit in the companion object, so every instance of this class shares them.
         */
        private val sizeLevelsA = SparseIntArray()
        private val sizeLevelsB = SparseIntArray()
        private val sizeLevelsC = SparseIntArray()
        private val sizeLevelsD = SparseIntArray()
    }

    init {
        setCaches(sizeLevelsA, sizeLevelsB, sizeLevelsC, sizeLevelsD)
    }
}
