package com.renrilin.advantage

import com.renrilin.advantage.myair5.R
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.widget.TextView
import androidx.emoji.widget.EmojiAppCompatTextView
import timber.log.Timber

/**
 * TextView that auto scales its text size to fill its width.
 * A fontsize cache is used to avoid having to calculate the necesscary
 * font size every time the text size changes.
 */
abstract class AutoSizeEmojiTextView : EmojiAppCompatTextView {
    /**
     * Keys are content sizes in pixels and values are font sizes. Without setCaches, every size
     * change measures again.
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
    )

    /**
     * @see TextView.TextView
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    /**
     * @see TextView.TextView
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Linear and subpixel text keep glyphs smooth at whatever size the fitting loop picks.
        paintFlags = paintFlags or Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.ViewScaledText, 0, 0
        )
        try {
            exampleText = typedArray.getString(0)
        } finally {
            // Recycled in finally so the typed array is returned even when getString throws.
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
        // Used when the attribute is unset, because getString then returns null.
        return exampleText ?: "Lpwing Room Ea)"
    }

    protected open val logTag: String?
        get() = javaClass.simpleName

    /**
     * If the text view size changed, fit the text into the text view
     * and maybe reduce text size.
     */
    override fun onSizeChanged(width: Int, height: Int, oldwidth: Int, oldheight: Int) {
        Timber.d(logTag, "onSizeChanged")
        // Zero sizes leave nothing to fit and would put zero keys into the caches.
        if ((height == 0) || (width == 0)) {
            return
        }

        // Cache keys exclude padding. For example, height 100 with top and bottom padding 8 gives
        // 84.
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
        // Any cached value, including one from the height cache alone, skips measuring.
        if (startSize != -1) {
            super.setTextSize(startSize.toFloat())
            return
        }
        Timber.d(logTag, "onSizeChanged - calculate new font size for width - $w height $h")
        // The first size whose sample reaches the content width or height stops the loop, and the
        // size before it is stored. If size 25 first reaches 84 pixels high, 24 is cached. A
        // sample that never reaches either limit by size 200 leaves the size as it was.
        for (size in 2..200) {
            val text: TextView = TextView(this.context)

            text.text = getExampleString()
            text.textSize = size.toFloat()
            text.measure(
                MeasureSpec.makeMeasureSpec(
                    width,
                    MeasureSpec.AT_MOST
                ),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            )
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
     * Outside calls are ignored so the fitted size stays. Fitting uses super.setTextSize to get
     * past this.
     */
    override fun setTextSize(size: Float) {
        Timber.d(logTag, "This is auto scaling - calling this does nothing")
    }

    /**
     * Touch events are only handled when the view is clickable.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A view that is not clickable returns false, so the touch falls through to its parent.
        return isClickable && super.onTouchEvent(ev)
    }
}
