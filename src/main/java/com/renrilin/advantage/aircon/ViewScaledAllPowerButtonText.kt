/*
 * An AutoSizeEmojiTextView subclass in which every instance passes the same two class-wide
 * SparseIntArray objects to setCaches, so their entries are shared across all instances of this
 * class only.
 */
package com.renrilin.advantage.aircon

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

class ViewScaledAllPowerButtonText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {
    companion object {
        private val dimensionIds = SparseIntArray()
        private val scaleFactors = SparseIntArray()
    }
    init {
        super.setCaches(dimensionIds, scaleFactors)
    }
}
