package com.renrilin.advantage

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray

/**
 * TextView that auto scales its text size to fill its width.
 * A fontsize cache is used to avoid having to calculate the necesscary
 * font size every time the text size changes.
 */
class AutoSizeTextView : AutoSizeEmojiTextView {
    companion object {
        /**
         * Shared by every AutoSizeTextView in the process, so a size found for one width is reused
         * by all instances with that width, whatever their example text.
         */
        private val sharedWidthCache = SparseIntArray()
        private val sharedHeightCache = SparseIntArray()
    }

    constructor(context: Context) : this(
        context,
        null
    )

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(
        context,
        attrs,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(
        context,
        attrs,
        defStyle
    ) {
        // The shared caches must be set before the first onSizeChanged, or nothing is cached.
        setCaches(sharedWidthCache, sharedHeightCache)
    }
}
