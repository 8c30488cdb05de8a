/*
 * A non-interactive AutoSizeEmojiTextView. It supplies a fixed example string and passes two
 * SparseIntArray caches to setCaches.
 */
package com.renrilin.advantage.things

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import com.renrilin.advantage.AutoSizeEmojiTextView

class ViewScaledThingName @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(
    context, attrs, defStyleAttr
) {

    override fun getExampleString(): String = "Lpwing Room"

    /**
     * Returning false means touches are never consumed, so they reach the parent views.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    companion object {
        /**
         * These live in the companion object, so all instances of this class share them.
         */
        private val sizeLevelsA = SparseIntArray()
        private val sizeLevelsB = SparseIntArray()
    }

    init {
        super.setCaches(sizeLevelsA, sizeLevelsB)
    }
}
