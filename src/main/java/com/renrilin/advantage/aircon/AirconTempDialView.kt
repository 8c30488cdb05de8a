/*
 * Builds on AutoSizeEmojiTextView; the one- and two-argument constructors pass null attrs and
 * style 0 onward, and each instance then registers the class-wide maps through setCaches.
 */
package com.renrilin.advantage.aircon

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

class AirconTempDialView : AutoSizeEmojiTextView {
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setCaches(codeMap, labelMap)
    }

    /**
     * Companion storage, so these maps are created once and reused by every AirconTempDialView
     * instance.
     */
    companion object {
        private val codeMap = SparseIntArray()
        private val labelMap = SparseIntArray()
    }
}
