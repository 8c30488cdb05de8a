/*
 * Declares an AutoSizeEmojiTextView subclass that gives the superclass two SparseIntArray caches
 * kept in its companion object, so every instance of this class shares them, and returns a fixed
 * example string.
 */
package com.renrilin.advantage.lights

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

class ViewScaledAlarmName @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyle) {

    companion object{
        // caches shared by all instances of this view
        private val keyMapA = SparseIntArray()
        private val keyMapB = SparseIntArray()
    }
    init {
        // Runs on each construction, so every instance registers the same two maps instead of new
        // ones.
        super.setCaches(keyMapA, keyMapB)
    }

    override fun getExampleString(): String {
        return "Lpwing Room E"
    }
}
