/*
 * A text view built on AutoSizeEmojiTextView whose instances all pass the same two class-wide
 * SparseIntArray objects to setCaches, so every instance shares them.
 */
package com.renrilin.advantage

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray

class SparseMappedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {

    companion object {
        private val primaryMap = SparseIntArray()
        private val secondaryMap = SparseIntArray()
    }

    init {
        super.setCaches(primaryMap, secondaryMap)
    }

}
