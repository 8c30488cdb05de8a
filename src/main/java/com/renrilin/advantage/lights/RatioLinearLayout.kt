/*
 * A LinearLayout whose height follows its measured width times a ratio, with one ratio for
 * landscape and one for portrait. Both ratios come from styled attributes and default to 0.75. It
 * also keeps the main view's size from AppUtils and re-reads it in onMeasure while it is still
 * zero. When the width is zero or wider than that maximum, it measures normally.
 */
package com.renrilin.advantage.lights

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.AppUtils
import timber.log.Timber

class RatioLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    private var portraitRatio: Float = 0.toFloat()
    private var landscapeRatio: Float = 0.toFloat()
    private var maxHeight: Int = 0
    private var maxWidth: Int = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ViewRatioLinearLayout,
                defStyle, 0)

        try {
            // Index 0 of the styleable holds the landscape ratio and index 1 holds the portrait
            // ratio. Each falls back to 0.75 when it is not set.
            landscapeRatio = a.getFloat(0, 0.75f)
            portraitRatio = a.getFloat(1, 0.75f)
        } finally {
            // The TypedArray is recycled in finally, so it is returned to the pool even if reading
            // a value throws.
            a.recycle()
        }
        maxWidth = AppUtils.getMainViewWidth(context)
        maxHeight = AppUtils.getMainViewHeight(context)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        // The width may still be zero at construction, so it is fetched again on each measure
        // until it becomes non-zero.
        if (maxWidth == 0) {
            maxWidth = AppUtils.getMainViewWidth(context)
        }
        if (maxHeight == 0) {
            maxHeight = AppUtils.getMainViewWidth(context)
        }
        // With maxWidth 0 (still unknown), only a zero width falls back to normal measuring. Any
        // non-zero width then gets the ratio height.
        if (w == 0 || (maxWidth != 0 && w > maxWidth)) {
            //if w==0 then you cannot measure your content// use the original sizes of widthMeasureSpec and heightMeasureSpec
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            Timber.d("super - width %s height %s", super.getWidth(), super.getHeight())
        } else {
            // For example, a width of 400 with a portrait ratio of 0.75 gives round(300.0) = 300
            // px. Both specs are then forced EXACTLY, so the children are measured at 400 × 300.
            val h = if (resources.configuration.orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                Math.round(w * landscapeRatio)
            } else {
                Math.round(w * portraitRatio)
            }
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            setMeasuredDimension(w, h)
        }
    }

    companion object {

        private val TAG = RatioLinearLayout::class.java.simpleName
    }
}
