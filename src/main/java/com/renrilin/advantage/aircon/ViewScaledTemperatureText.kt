/*
 * View that hands AutoSizeEmojiTextView two SparseIntArray caches held in the companion object, so
 * every instance shares them, and logs under its own class name.
 */
package com.renrilin.advantage.aircon

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import com.renrilin.advantage.AutoSizeEmojiTextView

/**
 * Text view that automatically scales text to fit.
 */
class ViewScaledTemperatureText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyleAttr) {

    init {

        super.setCaches(sizeMap, spacingMap)
    }

    override val logTag: String = ViewScaledTemperatureText::class.java.simpleName

    companion object {
        /**
         * Created once per process and shared by every instance.
         */
        private val sizeMap = SparseIntArray()
        private val spacingMap = SparseIntArray()
    }
}
