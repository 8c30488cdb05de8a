/*
 * Same pattern as the temperature text view: two companion-object SparseIntArray caches passed to
 * AutoSizeEmojiTextView and shared by all instances, with its own log tag.
 */
package com.renrilin.advantage.aircon

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

class ViewScaledTextPercent @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {

    init {
        super.setCaches(textChartMap, spacingMap)
    }

    override val logTag: String = ViewScaledTextPercent::class.java.simpleName

    companion object {
        /**
         * Kept apart from the temperature view's maps, so the two classes never share cached
         * entries.
         */
        private val textChartMap = SparseIntArray()
        private val spacingMap = SparseIntArray()
    }
}
