/*
 * An AutoSizeEmojiTextView that supplies a fixed example string and two size caches through
 * setCaches.
 */
package com.renrilin.advantage.things

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

class ViewScaledThingGroupName @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(
    context, attrs, defStyleAttr
) {

    override fun getExampleString(): String = "Lpwing Room E"


    companion object {
        /**
         * These live in the companion object, so all instances of this class share the two caches.
         */
        private val sizeLevelsA = SparseIntArray()
        private val sizeLevelsB = SparseIntArray()
    }

    init {
        super.setCaches(sizeLevelsA, sizeLevelsB)
    }
}
