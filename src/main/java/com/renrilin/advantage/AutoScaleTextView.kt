/*
 * Sizes text to fit the view's padded content area by measuring a sample string, not the displayed
 * text. When the size changes it first checks four optional caches keyed by content width or
 * height. Only when neither gives a fitting size does it measure a throwaway TextView at sizes 2
 * to 200. The chosen size is applied through the superclass, because the public setTextSize
 * override here ignores calls. The caches come from outside through setCaches, so views given the
 * same arrays reuse each other's results.
 */
package com.renrilin.advantage

import com.renrilin.advantage.myair5.R
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.emoji.widget.EmojiAppCompatTextView
import timber.log.Timber

abstract class AutoScaleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : EmojiAppCompatTextView(context, attrs, defStyle) {
        /**
         * Size found when content width was the limit that stopped the search, keyed by content
         * width.
         */
        private var textSizeForWidth: SparseIntArray? = null
        /**
         * Height of the sample measured at the size where width overflowed, stored under the same
         * width key; a cached width result is reused only if the current content height is at
         * least this value.
         */
        private var heightForWidth: SparseIntArray? = null
        /**
         * Size found when content height was the limit, keyed by content height.
         */
        private var textSizeForHeight: SparseIntArray? = null
        /**
         * Width measured alongside a height-limited result; a cached height result is reused only
         * if the current content width is at least this value.
         */
        private var widthForHeight: SparseIntArray? = null
    /**
     * getString returns null when the attribute is not set, and then exampleString falls back to
     * its literal.
     */
    private var exampleText: String? = ""

        /**
         * Subclasses may override this to measure a different sample string.
         */
        protected open val exampleString:String?
            get() = exampleText ?: "Lpwing Room Ea)"

        protected val logTag: String
            get() =  this.javaClass.simpleName

        init {
            // Enables subpixel positioning and linear scaling of glyphs, so text sizes are not
            // snapped to hinted pixel sizes.
            paintFlags = paintFlags or Paint.SUBPIXEL_TEXT_FLAG or Paint.LINEAR_TEXT_FLAG

            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ViewAdvancedScaledText, 0, 0
            ).apply {
                try {
                    exampleText = getString(0)

                } finally {
                    // The typed array is recycled in finally, so it is released even if reading
                    // the attribute throws.
                    recycle()
                }
            }
        }

        /**
         * Arrays are kept by reference, and a null argument turns off both lookups and stores for
         * that cache, since every write uses a safe call.
         */
        fun setCaches(
            textSizeForWidth: SparseIntArray?, heightForWidth: SparseIntArray?,
            textSizeForHeight: SparseIntArray?, widthForHeight: SparseIntArray?
        ) {
            this.textSizeForWidth = textSizeForWidth
            this.heightForWidth = heightForWidth
            this.textSizeForHeight = textSizeForHeight
            this.widthForHeight = widthForHeight
        }


        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            Timber.d(logTag, "onSizeChanged")

            // A zero dimension means the view has no area yet, so nothing is measured or cached.
            if (h == 0 || w == 0) {
                return
            }

            // Cache keys and fit tests use the content area inside the padding.
            val targetWidth = w - paddingRight - paddingLeft
            val targetHeight = h - paddingTop - paddingBottom
            var ratio = -1
            var sizeA: Int

            // A. see if we know about the width
            var keyIndex = textSizeForWidth?.indexOfKey(targetWidth) ?: 0
            // A width hit counts only if the height stored with it fits now; for example, 24
            // cached for width 300 with height 40 is rejected when the content height is 35.
            if (keyIndex >= 0
                // ...and the height
                && heightForWidth != null
                && targetHeight >= heightForWidth!![targetWidth]
            ) {
                ratio = textSizeForWidth?.get(targetWidth) ?: -1
            }

            // B. see if we know about the height (skipped when there is no height cache)
            if (textSizeForHeight != null) {
                // With no height cache, keyIndex keeps the width lookup's value, but the null
                // check below still blocks this branch.
                keyIndex = textSizeForHeight!!.indexOfKey(targetHeight)
            }
            if (keyIndex >= 0
                && textSizeForHeight != null
                // ...and the width
                && widthForHeight != null
                && targetWidth >= widthForHeight!![targetHeight]
            ) {
                sizeA = textSizeForHeight?.get(targetHeight) ?: 0
                // use the smaller of A and B
                if (ratio == -1 || sizeA < ratio) {
                    ratio = sizeA
                }
            }

            // found? set it and bail
            if (ratio != -1) {
                // super is needed because this class's own setTextSize does nothing; the float is
                // read as sp.
                super.setTextSize(ratio.toFloat()) // Call super :(
                return
            }

            Timber.d(logTag, "onSizeChanged - calculate new font size for width - $targetWidth height $targetHeight")
            var retVal = 0
            var lowb = 0

            // Linear search upward, measuring a new TextView each time against the full view size
            // with AT_MOST, not the padded target; if no size up to 200 reaches either limit, the
            // text size is left unchanged.
            for (testSize in 2..200) {
                val t = TextView(context)
                t.text = exampleString
                t.setTextSize(testSize.toFloat())
                t.measure(
                    View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST)
                )

                val widthWithText = t.measuredWidth
                val heightWithText = t.measuredHeight

                // too wide
                if (widthWithText >= targetWidth) {
                    // The first size whose width reaches the target ends the search with the size
                    // below it; for example, reaching the width at 31 yields 30.
                    retVal = testSize - 1
                }
                // too high
                if (heightWithText >= targetHeight) {
                    lowb = testSize - 1
                }

                // Width is checked before height, so when both limits are reached at the same size
                // the result is cached only under the width key.
                if (retVal != 0) {
                    textSizeForWidth?.put(targetWidth, retVal)
                    heightForWidth?.put(targetWidth, heightWithText)
                    super.setTextSize(retVal.toFloat()) // Call super :(
                    return
                }

                if (lowb != 0) {
                    textSizeForHeight?.put(targetHeight, lowb)
                    widthForHeight?.put(targetHeight, widthWithText)
                    super.setTextSize(lowb.toFloat()) // Call super :(
                    return
                }
            }
        }

        public override fun onTouchEvent(event: MotionEvent): Boolean {
            // Touches go to the superclass only when the view is clickable; otherwise the event is
            // reported as unhandled.
            return isClickable && super.onTouchEvent(event)
        }

         /**
          * Callers cannot change the size; only the fitting in onSizeChanged sets it, through
          * super.
          */
         override fun setTextSize(size: Float) {
            Timber.d(logTag, "This is auto scaling - calling this does nothing")
        }
    }
