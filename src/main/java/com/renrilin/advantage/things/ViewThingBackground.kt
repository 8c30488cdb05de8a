/*
 * Draws a button background as a horizontal fill whose colour edge sits at a position set by a
 * 0–100 value, cut to the rounded shape of a shared drawable. setState clamps the value, then
 * either jumps to it or starts a ValueAnimator whose updates set currentValue and invalidate the
 * view. onSizeChanged builds the gradient bitmap, and for views under half the main view size also
 * the mask and buffer bitmaps that onDraw composites. onDraw redraws the gradient only when the
 * edge position or active flag has changed, then masks it into the buffer and draws that.
 */
package com.renrilin.advantage.things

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
import kotlin.jvm.JvmOverloads
import timber.log.Timber

/**
 * Draw the background of the light button
 */

class ViewThingBackground @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    companion object {
        private val TAG = ViewThingBackground::class.java.simpleName
        /**
         * Held in the companion, so the drawable is loaded once and shared by every instance; each
         * view resets its bounds just before drawing it into its own mask.
         */
        private var buttonDrawable: Drawable? = null

        /**
         * Each animation frame stores that frame's value and invalidates the view, which triggers
         * onDraw.
         */
        private fun onAnimationUpdate(background: ViewThingBackground, animation: ValueAnimator) {
            background.currentValue = animation.animatedValue as Int
            background.invalidate()
        }
    }

    /**
     * Main view size, used to decide whether the mask and buffer get built; re-read in
     * onSizeChanged if still zero.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    init {

        screenWidth = AppUtils.getMainViewWidth(context)
        screenHeight = AppUtils.getMainViewHeight(context)

        if (buttonDrawable == null) {
            buttonDrawable = ResourcesCompat.getDrawable(resources, R.drawable.white_button_shape, null)
        }
    }

    private var gradientBitmap: Bitmap? = null
    private var bufferBitmap: Bitmap? = null
    private var bufferCanvas: Canvas? = null
    private var maskBitmap: Bitmap? = null
    private var gradientCanvas: Canvas? = null
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val maskPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    private val activeColor: Int = ContextCompat.getColor(context, R.color.dimmable_thing_button_background)
    private val inactiveColor: Int = ContextCompat.getColor(context, R.color.darkgrey_50_alpha)
    private val strokeInset= Math.round(resources.getDimension(R.dimen.button_stroke))

    /**
     * Target value of the last setState call, while currentValue trails it during an animation.
     */
    var storedValue:Int=0
    private set

    private var active: Boolean = false
    private var lastActive: Boolean = false

    /**
     * Edge x-position last drawn into the gradient; -1 forces a redraw after a size change.
     */
    private var lastLeft: Int = -1

    private var currentValue: Int = 0 // may be midway through a transition
    private val animator = ValueAnimator()

    /**
     *  Animate to a new state or value or redraw in a different state
     */
     fun setState(newActive: Boolean, newValue: Int, snap: Boolean) {
        // Clamps to 0..100, so 150 becomes 100 and -3 becomes 0.
        val internalValue = Math.max(0, Math.min(100, newValue))

        // A change of the active flag also skips the animation, so an on/off switch appears at
        // once together with the new value.
        if (snap || active != newActive) {
            Timber.d( "quick")
            // jump straight to the new value or state
            currentValue = internalValue
            active = newActive
            storedValue = internalValue
            animator.cancel()
            postInvalidate()

        } else {
            // With snap false and the same active flag, an unchanged value does nothing and leaves
            // any running animation going.
            if (storedValue != internalValue) {
                Timber.d( "animate $internalValue")
                storedValue = internalValue
                active = newActive
                animateTo(internalValue)
            }
        }
    }


    private fun animateTo(newValue: Int) {
        // animate to a new value

        animator.cancel()
        animator.startDelay = 0L  // immediately drawing the bulb

        val offset: Long = 20L
        animator.setIntValues(currentValue, newValue)
        // Time is 20 ms per unit of change, so going from 20 to 80 takes 1200 ms.
        animator.duration = Math.abs(currentValue - newValue) * offset // proportional time from current to new

        // A null interpolator makes the value change linearly.
        animator.interpolator = null

        // Clearing listeners first keeps repeated calls from stacking callbacks.
        animator.removeAllUpdateListeners()
        animator.addUpdateListener { animation -> onAnimationUpdate(this, animation) }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // is it time do the expensive work of recalculating the brightness gradient operation?
            // note off value is 5
        val newLeft: Int = ((width.toFloat() * (currentValue - 5).toFloat()) / 95).toInt()
        // The edge maps value 5 to x 0 and 100 to full width: width 300 and value 50 give
        // 300*45/95 = 142; values below 5 put the edge left of the view.
        if ((lastLeft != newLeft)  || (lastActive != active) ) {

            lastLeft = newLeft
            lastActive = active

            val color1: Int = if (active) activeColor else inactiveColor
            // At full value both ends share one colour so no white shows; otherwise the fill fades
            // to white right of the edge.
            val color2: Int = if (currentValue == 100) color1  else Color.rgb(255, 255, 255)
            // The fade runs from width/30 left of the edge to width/20 right of it, and CLAMP
            // extends the end colours over the rest.
            val shader: Shader = LinearGradient(lastLeft.toFloat() - (width/30), 0f, lastLeft.toFloat() + (width/20), 0f, color1, color2, Shader.TileMode.CLAMP)
            fillPaint.shader = shader
            gradientBitmap!!.eraseColor(Color.TRANSPARENT)
            // Stroke width equals the view height (set in onSizeChanged), so one line at
            // mid-height fills the whole bitmap.
            gradientCanvas!!.drawLine(0f, (height / 2).toFloat(), width.toFloat(), (height / 2).toFloat(), fillPaint) // draw onto the gradient bitmap
        }


        // The buffer exists only for views small enough to get a mask; otherwise nothing is drawn.
        bufferBitmap?.let {
            // use the gradient and mask to draw the button

            it.eraseColor(Color.TRANSPARENT)
            bufferCanvas!!.drawBitmap(gradientBitmap!!, 0f, 0f, null)

            // DST_IN keeps the gradient only where the mask is opaque, so pixels outside the
            // rounded shape become transparent.
            bufferCanvas!!.drawBitmap(maskBitmap!!, 0f, 0f, maskPaint) // this is where the transparency happens
            canvas.drawBitmap(bufferBitmap!!, 0f, 0f, fillPaint)
        }
    }


    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        // Forces the next onDraw to rebuild the gradient for the new width.
        lastLeft = -1


        // if called before these are initialised
        if (screenWidth == 0) {
            screenWidth = AppUtils.getMainViewWidth(context)
        }
        if (screenHeight == 0) {
            screenHeight = AppUtils.getMainViewHeight(context)
        }

        if (width == 0 || height == 0) {
            Timber.d( "onSizeChanged - getWidth or getHeight is 0")
            return
        }

        // gradient bitmap is used as the source that is drawn onto the mask
        gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        gradientCanvas = Canvas(gradientBitmap!!)

        // Mask and buffer are built only when the view is under half the main view in both
        // dimensions.
        if (width > 0 && width < screenWidth / 2 && height > 0 && height < screenHeight / 2) {

            // no need to create for full screen layouts
            fillPaint.strokeWidth = height.toFloat()

            // prepare mask bitmap (transparent outside the roundrect)
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            val maskCanvas = Canvas(maskBitmap!!)
            // Shrinks the mask by the stroke dimension on each side, so the visible fill is that
            // much smaller than the view.
            buttonDrawable!!.setBounds(strokeInset, strokeInset, width - strokeInset, height - strokeInset)
            buttonDrawable!!.draw(maskCanvas)

            // buffer overlays the gradient with the mask
            bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            bufferCanvas = Canvas(bufferBitmap!!)
        }
    }
}
