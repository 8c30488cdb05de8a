package com.renrilin.advantage.aircon

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeTextView2

/**
 * An auto-sizing text view whose size caches are shared by all its instances.
 */
class ViewResourceMap @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoSizeTextView2(context, attrs, defStyleAttr) {

    /**
     * Companion-level maps exist once per process. Every instance reads and fills the same caches,
     * so sizes computed by one view serve the rest.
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
        super.setSizeCaches(primaryIconMap, secondaryIconMap)
    }
}
