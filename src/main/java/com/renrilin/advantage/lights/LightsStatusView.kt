/*
 * A text view that shares one pair of on and off resource caches across every instance, and
 * supplies a fixed example string by overriding the base class method.
 */
package com.renrilin.advantage.lights

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

class LightsStatusView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyle: Int = 0) :
    AutoSizeEmojiTextView(context, attrs, defStyle) {

    companion object {
        /**
         * These live in the companion object, so every instance of this view reads and writes the
         * same cache maps.
         */
        private val onResources = SparseIntArray()
        private val offResources = SparseIntArray()
    }

    init {
        super.setCaches(onResources, offResources)
    }

    override fun getExampleString(): String {
        return "OoAll OffoO"
    }

}
