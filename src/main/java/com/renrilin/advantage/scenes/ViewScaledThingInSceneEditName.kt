/*
 * An AutoSizeEmojiTextView that supplies a fixed example string, hands shared caches to its base
 * class through setCaches, and declines every touch.
 */
package com.renrilin.advantage.scenes

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import com.renrilin.advantage.AutoSizeEmojiTextView

internal class ViewScaledThingInSceneEditName @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyle) {
    override fun getExampleString(): String = "Lpwing"

    init {
        setCaches(fontSizes, dimensions)
    }

    // Never consumes touches, so they pass on to the parent
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Because super.onTouchEvent is not called, the base TextView's own touch handling is
        // skipped for this view.
        return false
    }

    companion object {
        /**
         * These live in the companion, so all instances of this class share the same two arrays.
         */
        private val fontSizes = SparseIntArray()
        private val dimensions = SparseIntArray()
    }
}
