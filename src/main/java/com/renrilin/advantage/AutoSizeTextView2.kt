/*
 * A text view that chooses its own font size each time its size changes. It does this by filling a
 * throwaway TextView with a sample string at sizes from 2 upward until it reaches the content
 * width or height, then using one step smaller. The SparseIntArrays passed to setSizeCaches hold
 * the results, keyed by content width and by content height, so a later size change with a cached
 * key skips the search. The public setTextSize is a no-op, so only this sizing changes the size.
 */
package com.renrilin.advantage

import com.renrilin.advantage.myair5.R
import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import timber.log.Timber

abstract class AutoSizeTextView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatTextView(context, attrs, defStyle) {

    private val logTag: String get() = javaClass.simpleName

    private var widthTextSizes: SparseIntArray? = null
    private var heightTextSizes: SparseIntArray? = null

    /**
     * Read from the first ViewScaledText attribute; getString gives null when it is unset, and
     * getExampleString then falls back to its fixed string.
     */
    private var sampleText: String? = ""

    init {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ViewScaledText,
            0,
            0,
        )
        try {
            sampleText = a.getString(0)
        } finally {
            a.recycle()
        }
    }

    private fun getExampleString(): String = sampleText ?: "Lpwing Room Ea)"

    fun setSizeCaches(widthTextSizes: SparseIntArray?, heightTextSizes: SparseIntArray?) {
        this.widthTextSizes = widthTextSizes
        this.heightTextSizes = heightTextSizes
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        Timber.d(logTag, "onSizeChanged")
        // A zero dimension means the view has no usable area yet, so no size is chosen.
        if (h == 0 || w == 0) return
        // -1 means no cached size was found.
        var textSize = -1

        // Cache keys are content sizes. For example, w=300 with 10px padding on each side gives
        // the key 280.
        val computedWidth = w - paddingRight - paddingLeft
        val computedHeight = h - paddingTop - paddingBottom

        var indexOfKey = widthTextSizes?.indexOfKey(computedWidth) ?: -1
        if (indexOfKey >= 0) {
            textSize = widthTextSizes?.get(computedWidth) ?: -1
        }

        // without a height cache no height entry is used
        indexOfKey = heightTextSizes?.indexOfKey(computedHeight) ?: -1
        if (indexOfKey >= 0) {
            val height = heightTextSizes?.get(computedHeight) ?: 0
            // When both caches hit, the smaller size wins. For example, width 18 and height 14
            // give 14.
            if (textSize == -1 || height < textSize) textSize = height
        }

        if (textSize != -1) {
            // This calls super because this class's own setTextSize ignores calls.
            super.setTextSize(textSize.toFloat())
        } else {
            Timber.d(logTag, "onSizeChanged - calculate new font size for width - $computedWidth height $computedHeight")

            // For example, if size 21 first measures at least 280 wide, 20 is cached under 280 and
            // applied. Width is checked first, so each search writes to at most one cache. If no
            // size up to 200 fills either side, nothing is set or cached.
            for (size in 2..200) {
                val textView = TextView(context)
                textView.text = getExampleString()
                textView.textSize = size.toFloat()
                textView.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST),
                )
                val width = textView.measuredWidth
                val height = textView.measuredHeight

                if (width >= computedWidth) {
                    val textSizeOnWidth = size - 1
                    widthTextSizes?.put(computedWidth, textSizeOnWidth)
                    super.setTextSize(textSizeOnWidth.toFloat())
                    return
                }

                if (height >= computedHeight) {
                    val textSizeOnHeight = size - 1
                    heightTextSizes?.put(computedHeight, textSizeOnHeight)
                    super.setTextSize(textSizeOnHeight.toFloat())
                    return
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A non-clickable view returns false, so touches go on to its parent.
        return if (this.isClickable) super.onTouchEvent(event) else false
    }

    override fun setTextSize(size: Float) {
        Timber.d(logTag, "This is auto scaling - calling this does nothing")
    }
}
