package com.renrilin.advantage

import com.renrilin.advantage.myair5.R
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import timber.log.Timber

/**
 * TextView that auto scales its text size to fill its width.
 * A fontsize cache is used to avoid having to calculate the necesscary
 * font size every time the text size changes.
 */
abstract class AutoSizeAppCompatTextView : AppCompatTextView {
    /**
     * Keys are content sizes in pixels and values are font sizes. The caches stay null until
     * setCaches is called, and then nothing is cached.
     */
    private var widthCache: SparseIntArray? = null
    private var heightCache: SparseIntArray? = null
    private var exampleText: String? = ""

    /**
     * @see TextView.TextView
     */
    constructor(context: Context) : this(
        context,
        null
    ) {
        // Linear and subpixel text let glyphs scale smoothly at any computed size. The chained
        // constructors each set these flags again, which has no further effect.
        paintFlags = paintFlags or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG
    }

    /**
     * @see TextView.TextView
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    ) {
        paintFlags = paintFlags or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG
    }

    /**
     * @see TextView.TextView
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        paintFlags = paintFlags or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.ViewScaledText, 0, 0
        )
        try {
            exampleText = typedArray.getString(0)
        } finally {
            // The typed array must be returned even if reading the attribute throws.
            typedArray.recycle()
        }
    }

    /**
     * Set the size caches in use.  The key of the cache is the size of the field in question, the
     * contents of the cache are the maximum autoscaled font size to fit into the field
     *
     * @param widthCache  A cache mapping the width of the field to fit to
     * @param heightCache A cache mapping the height of the field to fit to
     */
    fun setCaches(widthCache: SparseIntArray?, heightCache: SparseIntArray?) {
        this.widthCache = widthCache
        this.heightCache = heightCache
    }

    protected open fun getExampleString(): String? {
        // The attribute read gives null when it is not set, so this fixed sample is measured
        // instead.
        return exampleText ?: "Lpwing Room Ea)"
    }

    protected val logTag: String
        protected get() = javaClass.simpleName

    /**
     * If the text view size changed, fit the text into the text view
     * and maybe reduce text size.
     */
    override fun onSizeChanged(width: Int, height: Int, oldwidth: Int, oldheight: Int) {
        Timber.d(logTag, "onSizeChanged")
        // A zero size cannot fit any text. Returning here also keeps zero keys out of the caches.
        if ((height == 0) || (width == 0)) {
            return
        }

        // Padding is removed so the caches are keyed by content size. For example, width 300 with
        // padding 10 on each side gives 280.
        val w = width - this.paddingRight - this.paddingLeft
        val h = height - this.paddingTop - this.paddingBottom

        // Without a height cache no height entry is used
        var indexOfKey = if (widthCache != null) widthCache!!.indexOfKey(w) else -1
        var startSize = if ((indexOfKey >= 0) && (widthCache != null)) widthCache!![w] else -1
        indexOfKey = if (heightCache != null) heightCache!!.indexOfKey(h) else -1
        if (indexOfKey >= 0) {
            var sizeForHeight = 0
            if (heightCache != null) {
                sizeForHeight = heightCache!![h]
            }
            startSize = if (startSize == -1) {
                sizeForHeight
            } else {
                kotlin.math.min(startSize, sizeForHeight)
            }
        }
        // A cached size is applied directly and the measuring loop is skipped.
        if (startSize != -1) {
            // Goes to super because this class's one-argument setTextSize ignores every call.
            super.setTextSize(startSize.toFloat())
            return
        }
        Timber.d(logTag, "onSizeChanged - calculate new font size for width - $w height $h")
        // Sizes grow until the sample reaches the content width or height, and the size before
        // that one is used. If 18 is the first to reach 280 pixels wide, 17 is cached and applied.
        // If no size up to 200 reaches either limit, the size is left unchanged.
        for (size in 2..200) {
            val text: TextView = TextView(this.context)

            text.text = getExampleString()
            text.textSize = size.toFloat()
            // Measured against the whole view size, while the limits below use the size without
            // padding.
            text.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
            val textWidth = text.measuredWidth
            val textHeight = text.measuredHeight
            if (textWidth >= w) {
                widthCache?.put(w, size - 1)
                super.setTextSize((size - 1).toFloat())
                return
            } else if (textHeight >= h) {
                heightCache?.put(h, size - 1)
                super.setTextSize((size - 1).toFloat())
                return
            }
        }
    }

    /**
     * Ignored so outside calls cannot replace the fitted size. The fitting code calls
     * super.setTextSize directly.
     */
    override fun setTextSize(size: Float) {
        Timber.d(logTag, "This is auto scaling - calling this does nothing")
    }

    /**
     * Passes every touch through, unlike the emoji variant, which ignores touches when the view is
     * not clickable.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(ev)
    }
}
