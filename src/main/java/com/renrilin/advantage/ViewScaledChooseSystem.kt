package com.renrilin.advantage

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray

/**
 * Each instance registers the same shared companion maps, so size information is kept once per
 * view class.
 */
class ViewScaledChooseSystem @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {
    init {

        // init cache maps
        setCaches(sizeKeys, sizeValues)
    }

    companion object {

        //keys to get size information from resource maps
        private val sizeKeys = SparseIntArray()

        //values to store size information of this view
        private val sizeValues = SparseIntArray()
    }

}
