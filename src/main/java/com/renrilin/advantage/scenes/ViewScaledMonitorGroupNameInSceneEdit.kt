/*
 * An AutoSizeEmojiTextView that supplies a fixed example string and hands its base class two
 * SparseIntArrays through setCaches.
 */
package com.renrilin.advantage.scenes

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

internal class ViewScaledMonitorGroupNameInSceneEdit @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyle) {
    override fun getExampleString(): String = "Lpwing Room E"

    init {
        setCaches(fontSizes, dimensions)
    }

    companion object {
        /**
         * These live in the companion, so every instance of this class shares them, while each
         * sibling class keeps its own pair.
         */
        private val fontSizes = SparseIntArray()
        private val dimensions = SparseIntArray()
    }
}
