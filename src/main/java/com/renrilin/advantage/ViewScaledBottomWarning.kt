package com.renrilin.advantage

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray

class ViewScaledBottomWarning @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {
    init {

        // init cache maps
        setCaches(sizeKeys, sizeValues)
    }

    /**
     * The caches live in the companion object, so every instance of this view shares one pair of
     * size maps.
     */
    companion object {

        //keys to get size information from resource maps
        private val sizeKeys = SparseIntArray()

        //values to store size information of this view
        private val sizeValues = SparseIntArray()
    }

}
