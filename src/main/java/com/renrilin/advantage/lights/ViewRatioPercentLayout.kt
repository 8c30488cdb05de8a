package com.renrilin.advantage.lights

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.percentlayout.widget.PercentRelativeLayout
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.AppUtils
import timber.log.Timber

class ViewRatioPercentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PercentRelativeLayout(context, attrs, defStyle) {
    private var landscapeRatio: Float
    private var portraitRatio: Float
    private var maxWidth = 0
    private var maxHeight = 0

    // OnMeasure is called by device to assess if view mest the mesured specs provided
    // so here you determine the height your view needs to be for the width or vice versa
    // you set that with setMeasuredDimension() otherwise your view is always 0x0 !!
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {       // in pixels
        val realWidth = MeasureSpec.getSize(widthMeasureSpec)

        // make sure we know the max width of our view in pixels - not yet set
        if (maxWidth == 0) {
            // Looked up again while still 0 from construction.
            maxWidth = AppUtils.getMainViewWidth(context)
        }
        if (maxHeight == 0) {
            maxHeight = AppUtils.getMainViewWidth(context)
        }
        // Falls back to the default measure when the width is 0 or exceeds the main view width; a
        // maxWidth of 0 means no cap.
        if (realWidth == 0 || maxWidth != 0 && realWidth > maxWidth) {
            // width not yet initialised or greater than allowed amount so let super work out size
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            Timber.d("super - width $width height $height")
        } else {
            // width is real and required so work out the height from layout portrait/landscape ratio specified
            // orientation retrieved from current Configuration
            val realHeight =
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Height is width times the ratio for the current orientation, e.g. 400 px x
                    // 0.75 = 300 px.
                    Math.round(realWidth * landscapeRatio)
                } else Math.round(realWidth * portraitRatio)
            // Both specs are EXACTLY so children are laid out against the computed size.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                    realWidth,
                    MeasureSpec.EXACTLY
                ), MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY)
            )
            //make the measure axiom dimensions match the ones required
            setMeasuredDimension(realWidth, realHeight)
        }
    }

    companion object {
        private val logTag = ViewRatioPercentLayout::class.java.simpleName
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.ViewRatioPercentLayout, defStyle, 0
        )
        try {
            // Attribute index 0 is the landscape ratio and 1 the portrait ratio; both default to
            // 0.75.
            landscapeRatio = typedArray.getFloat(
                0,
                0.75f
            )
            portraitRatio = typedArray.getFloat(
                1,
                0.75f
            )
        } finally {
            // Recycled even if reading throws, since TypedArrays are pooled.
            typedArray.recycle()
        }
        maxWidth = AppUtils.getMainViewWidth(context)
        maxHeight = AppUtils.getMainViewHeight(context)
    }
}
