/*
 * A text view for group headers whose init passes AutoSizeEmojiTextView two SparseIntArray caches
 * kept in the companion, so every instance of this class shares the same pair.
 */
package com.renrilin.advantage.lights

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray

import com.renrilin.advantage.AutoSizeEmojiTextView

class ViewScaledTextAllOnAllOffGroupHeader @JvmOverloads constructor(

    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {

    init {
        setCaches(allOnStates, allOffStates)
    }

    companion object{

        private val allOnStates = SparseIntArray()
        private val allOffStates = SparseIntArray()
    }
}
