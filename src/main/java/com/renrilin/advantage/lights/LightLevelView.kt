/*
 * Draws a horizontal level bar clipped to a button outline: left of the level it shows onColor or
 * offColor, right of it white. setLevel clamps the level and either jumps to it or starts the
 * animator, whose frames update animatedLevel and redraw. onSizeChanged allocates the bitmaps that
 * onDraw uses, so it has to run first. Each draw paints a gradient line into the base bitmap, cuts
 * it to the mask shape with DST_IN in the composite bitmap, then copies that to the screen.
 */
package com.renrilin.advantage.lights

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class LightLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * Last clamped target, 0 to 100; animatedLevel trails it while an animation runs.
     */
    var storedValue = 0
        private set

    private val onColor: Int
    private val offColor: Int

    private val animator = ValueAnimator()

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    private var baseBitmap: Bitmap? = null
    private var baseCanvas: Canvas? = null
    private var maskBitmap: Bitmap? = null
    private var compositeCanvas: Canvas? = null
    private var compositeBitmap: Bitmap? = null
    private val fillPaint: Paint
    private val maskPaint: Paint
    private var animatedLevel: Int = 0
    private var isOn = false
    private var lastOn: Boolean = false
    /**
     * A value of -1 forces the next onDraw to rebuild the gradient.
     */
    private var lastGradientX = -1

    private val strokeWidth:Int

    init {
        screenWidth = AppUtils.getMainViewWidth(context)
        screenHeight = AppUtils.getMainViewHeight(context)

        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        fillPaint.style = Paint.Style.FILL
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        onColor = ContextCompat.getColor(context, R.color.mylights_background)
        offColor = ContextCompat.getColor(context, R.color.darkgrey_50_alpha)
        // Kept in the companion object, so it is loaded once and shared by all instances.
        if (topButtonBackground == null) {
            topButtonBackground = ResourcesCompat.getDrawable(resources, R.drawable.top_white_button_shape, null)
        }
        strokeWidth = Math.round(resources.getDimension(R.dimen.button_stroke))
    }

    private fun animateTo(value: Int) {
        animator.cancel()

        animator.startDelay = 0
        // Starts from animatedLevel, so an interrupted animation continues from the level on
        // screen.
        animator.setIntValues(animatedLevel, value)
        // 20 ms per step: going from 30 to 80 takes 50 × 20 = 1000 ms.
        animator.duration = (20 * Math.abs(animatedLevel - value)).toLong()
        animator.interpolator = null
        animator.removeAllUpdateListeners()
        animator.addUpdateListener { animation: ValueAnimator -> onAnimationUpdate(this,animation) }
        animator.start()
    }

    fun setLevel(on: Boolean, level: Int, noAnimation: Boolean) {
        // clamp this value to 0 - 100
        val newValue = Math.max(0, Math.min(100, level))
        // A change of on state, or noAnimation, jumps straight to the level and stops any running
        // animation; only a level change with the same on state animates.
        if (noAnimation || isOn != on) {
            Timber.d("quick")
            storedValue = newValue
            animatedLevel = newValue
            isOn = on
            animator.cancel()
            postInvalidate()
        } else {
            if (storedValue != newValue) {
                Timber.d("animate $newValue")
                storedValue = newValue
                isOn = on
                animateTo(newValue)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // the gradient is only rebuilt when the level or on state changes
        val x = width * (animatedLevel - 5) / 95
        if (lastGradientX != x || lastOn != isOn) {
            lastGradientX = x
            lastOn = isOn

            // The blend runs from x − width/30 to x + width/20, which is 419 to 497 in the example
            // above; CLAMP paints everything left of it in the on or off colour and everything
            // right of it in white.
            val shader = LinearGradient(
                    x.toFloat() - (width / 30).toFloat(),
                    0f,
                    x.toFloat() + (width / 20).toFloat(),
                    0f,
                    if (lastOn) onColor else offColor,
                    Color.rgb(255, 255, 255),  // white
                    Shader.TileMode.CLAMP
            )

            fillPaint.shader = shader
            baseBitmap!!.eraseColor(Color.TRANSPARENT)
            // With the stroke width set to the view height, this line covers the whole bitmap.
            baseCanvas!!.drawLine(0f, (height / 2).toFloat(), width.toFloat(), (height / 2).toFloat(), fillPaint)
        }

        // Nothing is drawn until the size check in onSizeChanged has passed once.
        compositeBitmap?.let {

            it.eraseColor(Color.TRANSPARENT)

            compositeCanvas!!.drawBitmap(baseBitmap!!, 0f, 0f, null)
            compositeCanvas!!.drawBitmap(maskBitmap!!, 0f, 0f, maskPaint)


            canvas.drawBitmap(it, 0f, 0f, fillPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // force redraw
        lastGradientX = -1
        if (screenWidth == 0) {
            screenWidth = AppUtils.getMainViewWidth(context)
        }
        if (screenHeight == 0) {
            screenHeight = AppUtils.getMainViewHeight(context)
        }
        baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        baseCanvas = Canvas(baseBitmap!!)

        // Mask and composite bitmaps are built only when both sizes are above zero and below half
        // the main view's width and height.
        if (width in 1 until screenWidth / 2 && height > 0 && height < screenHeight / 2) {
            fillPaint.strokeWidth = height.toFloat()

            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            // Create a canvas using the mask bitmap
            val drawable = topButtonBackground!!
            // Bounds are set just before drawing because the drawable is shared between instances.
            drawable.setBounds(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth)

            drawable.draw(Canvas(maskBitmap!!))

            compositeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            compositeCanvas = Canvas(compositeBitmap!!)
        }
    }

    companion object {
        private val TAG = LightLevelView::class.java.simpleName

        private var topButtonBackground: Drawable? = null

        private fun onAnimationUpdate(currentLightLevelView: LightLevelView, animation:ValueAnimator) {
            currentLightLevelView.animatedLevel =animation.animatedValue as Int
            currentLightLevelView.invalidate()

        }
    }
}
