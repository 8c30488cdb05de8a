package com.renrilin.advantage

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray

class ViewScaledSnackBarMessage @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {
    init {

        // init cache maps
        setCaches(sizeKeys, sizeValues)
    }

    /**
     * Class-level maps let all snack bar message views share one cache instead of building one per
     * instance.
     */
    companion object {

        //keys to get size information from resource maps
        private val sizeKeys = SparseIntArray()


        //values to store size information of this view
        private val sizeValues = SparseIntArray()
    }

}
