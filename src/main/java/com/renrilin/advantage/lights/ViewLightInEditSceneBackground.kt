/*
 * Draws a horizontal bar filled up to a position set by a 0–100 value, with a short gradient at
 * the fill edge, clipped to a shared button-shape drawable. updateState clamps the value and then
 * either jumps straight to it or calls animateTo, whose updates move currentValue and invalidate
 * the view. onDraw rebuilds the gradient line only when the edge position or the on/off state has
 * changed. It then combines the line with the shape mask in an offscreen bitmap and draws the
 * result. onSizeChanged has to create the three bitmaps first; until it does, nothing is drawn.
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
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ViewLightInEditSceneBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(
    context, attrs, defStyle
) {

    /**
     * A single animator is reused: animateTo cancels it and sets it up again on each call.
     */
    private val animator = ValueAnimator()

    private var enabled = false
    /**
     * The value currently being drawn; it follows the animation, while storedValue holds the
     * target right away.
     */
    private var currentValue = 0
    var storedValue = 0
        private set
    /**
     * The enabled state used for the last gradient; it is checked together with lastX to skip
     * rebuilding the line.
     */
    private var wasEnabled = false


    /**
     * lineBitmap holds the gradient line, maskBitmap holds the shape and frameBitmap holds their
     * combination; all three are created together in onSizeChanged.
     */
    private var lineBitmap: Bitmap? = null
    private var frameBitmap: Bitmap? = null
    private var frameCanvas: Canvas? = null
    private var maskBitmap: Bitmap? = null
    private var lineCanvas: Canvas? = null
    private var lastX = -1
    private var maxWidth = 0
    private var maxHeight = 0
    /**
     * Its strokeWidth is set to the view height in onSizeChanged, so one line drawn at mid-height
     * covers the whole bitmap.
     */
    private val fillPaint: Paint
    /**
     * DST_IN keeps the pixels already drawn only where the mask is opaque, scaled by the mask's
     * alpha.
     */
    private val maskPaint: Paint
    private val onColor: Int
    private val offColor: Int
    private val strokeWidth: Int

    /**
     * Animates at 20 ms per unit of change; for example, going from 30 to 80 takes 50 × 20 = 1000
     * ms.
     */
    private fun animateTo(target: Int) {
        // Cancels any running animation first so that two animations do not both write
        // currentValue.
        animator.cancel()
        animator.startDelay = 0L
        animator.setIntValues(currentValue, target)
        animator.duration = abs(currentValue - target) * 20L
        // A null interpolator gives ValueAnimator linear timing, so the fill moves at a constant
        // rate.
        animator.interpolator = null
        // Clears the old listeners so they do not pile up over repeated calls.
        animator.removeAllUpdateListeners()
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            currentValue = value
            invalidate()
        }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Maps the value to a pixel edge with integer math: value 5 gives 0 and value 100 gives
        // the full width. With width 190 and value 50, 190 × 45 / 95 = 90; values below 5 give a
        // slightly negative x.
        val x = width * (currentValue - 5) / 95
        if (lineBitmap != null && (lastX != x || wasEnabled != enabled)) {
            // re-create the gradient if the fill position or on/off status changed
            lastX = x
            wasEnabled = enabled
            val startColor = if (wasEnabled) onColor else offColor
            // At 100 the gradient ends in the same color, so the bar is solid; otherwise it fades
            // to white after the edge.
            val endColor = if (currentValue == 100) startColor else Color.rgb(255,255,255)
            // The gradient runs from width/30 before x to width/20 after it; with width 300 that
            // is x−10 to x+15. CLAMP fills the left side with the start color and the right side
            // with white.
            val shader: Shader = LinearGradient(
                (x - width / 30).toFloat(), 0f, (x + width / 20).toFloat(), 0f,
                startColor, endColor, Shader.TileMode.CLAMP
            )
            fillPaint.shader = shader
            // Clears the old line to transparent before drawing the new one.
            lineBitmap!!.eraseColor(0)
            lineCanvas!!.drawLine(
                0f,
                (height / 2).toFloat(),
                width.toFloat(),
                (height / 2).toFloat(),
                fillPaint
            )
        }

        // the bitmaps are only created in onSizeChanged, so they may still be null
        if (frameBitmap != null) {
            frameBitmap!!.eraseColor(0)
            // Uses lineBitmap and maskBitmap without a null check because onSizeChanged creates
            // them together with frameBitmap.
            frameCanvas!!.drawBitmap(lineBitmap!!, 0f, 0f, null)
            frameCanvas!!.drawBitmap(maskBitmap!!, 0f, 0f, maskPaint)
            // Draws the clipped bar onto the view's canvas.
            canvas.drawBitmap(frameBitmap!!, 0f, 0f, fillPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reads the main-view limits again here if they were still 0 when init ran.
        if (maxWidth == 0) {
            maxWidth = AppUtils.getMainViewWidth(context)
        }
        if (maxHeight == 0) {
            maxHeight = AppUtils.getMainViewHeight(context)
        }
        // At zero size the method returns and keeps whatever bitmaps already exist.
        if (width == 0 || height == 0) {
            Timber.d("onSizeChanged - getWidth or getHeight is 0")
            return
        }

        // sizes of half the main view or more are ignored, so the bitmaps do not get too large
        if (width > 0 && width < maxWidth / 2 && height > 0 && height < maxHeight / 2) {

            // All three bitmaps match the current view size and use ARGB_4444.
            lineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            lineCanvas = Canvas(lineBitmap!!)
            fillPaint.strokeWidth = height.toFloat()

            // the bitmask is opaque where we want the content to remain, and transparent where we don't
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            val maskCanvas = Canvas(maskBitmap!!)
            // Insets the shape by the stroke width on every side. The drawable is shared, so its
            // bounds are reset here before each use.
            shapeDrawable!!.setBounds(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth)
            shapeDrawable!!.draw(maskCanvas)

            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            frameCanvas = Canvas(frameBitmap!!)
        }
    }

    /**
     * Clamps the value first; for example, 130 becomes 100 and −4 becomes 0.
     */
    fun updateState(newEnabled: Boolean, value: Int, force: Boolean) {
        var value = value
        // ensure value is range 0 to 100
        value = min(100, max(0, value))

        // Animates only when the call is not forced and the on/off state is the same; a forced
        // call or a toggle jumps straight to the new value.
        if (!force && enabled == newEnabled) {
            // it is a change to existing on state, not newly on or newly off
            if (storedValue != value) {
                Timber.d("animate $value")
                storedValue = value
                enabled = newEnabled
                // changed, so animate change
                animateTo(value)
            }
        } else {
            Timber.d("quick")
            // no animation - just set it in place
            storedValue = value
            currentValue = value
            enabled = newEnabled
            // Cancels the animator so a running animation cannot overwrite the value just set.
            animator.cancel()
            // Uses postInvalidate, which may be called from any thread.
            postInvalidate()
        }
    }

    companion object {

        private val tag = ViewLightInEditSceneBackground::class.java.simpleName

        /**
         * Shared by all instances and loaded by the first one created; each instance draws it into
         * its own mask.
         */
        private var shapeDrawable: Drawable? = null

    }

    init {
        maxWidth = AppUtils.getMainViewWidth(context)
        maxHeight = AppUtils.getMainViewHeight(context)
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        fillPaint.style = Paint.Style.FILL
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        onColor = ContextCompat.getColor(context, R.color.mylights_background)
        offColor = ContextCompat.getColor(context, R.color.darkgrey_50_alpha)
        if (shapeDrawable == null) {
            shapeDrawable = ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.white_button_shape,
                null
            )
        }
        // The dimension is in pixels and is rounded to a whole inset.
        strokeWidth = Math.round(resources.getDimension(R.dimen.button_stroke))
    }
}
