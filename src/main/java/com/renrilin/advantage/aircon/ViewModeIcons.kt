package com.renrilin.advantage.aircon

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

/**
 * An auto-sizing text view whose size caches are shared by all its instances.
 */
class ViewModeIcons @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {

    /**
     * Companion-level maps exist once per process, so all instances share one pair of size caches
     * and reuse each other's results.
     */
    companion object {
        // Size caches shared by all instances

        private val primaryIconMap = SparseIntArray()

        private val secondaryIconMap = SparseIntArray()
    }

    /**
     * Hands the shared size caches to the parent class.
     */
    init {
        super.setCaches(primaryIconMap, secondaryIconMap)
    }

}
