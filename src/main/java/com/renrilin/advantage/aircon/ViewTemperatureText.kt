/*
 * Draws a temperature number in a thin font, with a half-size degree sign after it, centred
 * together as a pair, and below them a grey label. onSizeChanged finds the text size by growing it
 * one pixel at a time against the view's size, and it stores the measured bounds in fields that
 * onDraw reads. setText, setTextColor and the myZoneText setter each only store a value and call
 * invalidate. Changing the text does not recompute the size.
 */
package com.renrilin.advantage.aircon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.myair5.R

class ViewTemperatureText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint
    private val thinTypeface: Typeface
    private val lightTypeface: Typeface

    private var textColor: Int = resources.getColor(R.color.background)
    /**
     * These three are measured in onSizeChanged and read by onDraw; onDraw also measures
     * labelBounds again from myZoneText on every draw.
     */
    private val degreeBounds = Rect()
    private val numberBounds = Rect()
    private val labelBounds = Rect()
    private var textSize = 0f
    private var temperatureText: String = "22"

    private var myZoneTextSize = resources.getDimensionPixelSize(R.dimen.mode_screen_my_zone_text_size).toFloat()
    private val darkGreyColor = resources.getColor(R.color.darkgrey)

    var myZoneText: String = "myzone is"
        set(value) {
            field = value
            invalidate()
        }

    companion object {
        private const val defaultFitScale = 0.80f
        private const val wideFitScale = 0.95f
        private const val degreeScale = 0.5f
        private const val degreeSymbol = "\u00b0"
    }

    init {
        thinTypeface = Typeface.create(Typeface.createFromAsset(context.assets, "fonts/Roboto-Thin.ttf"), Typeface.NORMAL)
        lightTypeface = Typeface.create(Typeface.createFromAsset(context.assets, "fonts/Roboto-Light.ttf"), Typeface.NORMAL)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    fun getCurrentTextColor(): Int = textColor

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.color = textColor
        paint.textSize = textSize
        paint.typeface = thinTypeface
        // The x value centres the number and the degree sign as one block; the baseline is set so
        // that the number's measured height sits vertically centred. Both values use Int division
        // before toFloat.
        canvas.drawText(
            temperatureText,
            ((width - numberBounds.width() - degreeBounds.width()) / 2).toFloat(),
            ((height + numberBounds.height()) / 2).toFloat(),
            paint
        )

        paint.textSize = textSize * degreeScale
        paint.typeface = lightTypeface
        paint.isLinearText = true
        paint.isSubpixelText = true
        // The x value is the number's start plus the number's width, so the sign follows the
        // number directly; its baseline at half height raises it above the number's baseline.
        canvas.drawText(
            degreeSymbol,
            ((width + numberBounds.width() - degreeBounds.width()) / 2).toFloat(),
            (height / 2).toFloat(),
            paint
        )

        paint.color = darkGreyColor
        paint.textSize = myZoneTextSize
        paint.typeface = Typeface.SANS_SERIF

        val typedValue = TypedValue()
        // labelBounds still holds the earlier measurement at this point, because it is measured
        // from myZoneText only further down. The dimension value scales the free space above the
        // number and label, and then both heights are added back.
        val dividerYLocation =
            height.toFloat() - numberBounds.height().toFloat() - labelBounds.height().toFloat()
        resources.getValue(R.dimen.myzone_spacing_divider_y_axis, typedValue, true)
        val textHeightPosition = dividerYLocation * typedValue.float + numberBounds.height().toFloat() + labelBounds.height().toFloat()

        resources.getValue(R.dimen.myzone_spacing_divider_x_axis, typedValue, true)
        paint.getTextBounds(myZoneText, 0, myZoneText.length, labelBounds)
        val dividerXLocation = (width - labelBounds.width()) / 2f
        // The label is shifted left of its centred position by a third of the degree width when
        // AppUtils.isAnywair() is true, and otherwise by the degree width divided by 2.5.
        val textWidthPosition = if (AppUtils.isAnywair()) {
            dividerXLocation - degreeBounds.width().toFloat() / 3
        } else {
            dividerXLocation - degreeBounds.width().toFloat() / 2.5f
        }
        canvas.drawText(myZoneText, textWidthPosition, textHeightPosition, paint)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        paint.typeface = thinTypeface
        // A view more than twice as wide as it is tall gets the 0.95 limit; every other view gets
        // 0.80.
        val fitScale = if (getWidth() > getHeight() * 2) wideFitScale else defaultFitScale
        paint.textSize = myZoneTextSize
        paint.getTextBounds("MyZone is ggg", 0, 11, labelBounds)

        textSize = 0f
        // This is a linear search from 0 to 600 px. It stops at the first size where "24" plus the
        // degree sign is wider than fitScale times the width, or where the label, degree and
        // number heights together exceed fitScale times the height. For example, a 400x150 view
        // uses 0.95, which gives limits of 380 px wide and 142.5 px tall.
        while (textSize <= 600) {
            paint.textSize = textSize
            paint.getTextBounds(degreeSymbol, 0, 1, degreeBounds)
            paint.getTextBounds("24", 0, 2, numberBounds)
            if (degreeBounds.width() + numberBounds.width() > getWidth() * fitScale ||
                (labelBounds.height() + degreeBounds.height() + numberBounds.height()) > (getHeight() * fitScale)
            ) {
                break
            }
            textSize += 1f
        }
    }

    fun setText(text: String) {
        temperatureText = text
        invalidate()
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
        invalidate()
    }
}
