/*
 * Declares a text view on top of AutoScaleTextView that passes four companion-object
 * SparseIntArray caches to the superclass, so every instance of this class shares them. It also
 * supplies a fixed example string and turns down all touch events.
 */
package com.renrilin.advantage.lights

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import com.renrilin.advantage.AutoScaleTextView

class ViewAdvancedScaledLightName @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AutoScaleTextView(context, attrs, defStyle) {

    companion object{
        // caches shared by all instances of this view
        private val keyMapA = SparseIntArray()
        private val keyMapB = SparseIntArray()
        private val keyMapC = SparseIntArray()
        private val keyMapD = SparseIntArray()
    }
    init {
        // Each instance hands over the same four maps at construction instead of creating its own
        // set.
        super.setCaches(keyMapA, keyMapB, keyMapC, keyMapD)
    }

    override val exampleString: String
        get() = "Lpwing Room"

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false marks every touch as unhandled, so the event goes on to the parent view
        // instead of stopping here.
        return false
    }
}
