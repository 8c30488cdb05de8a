/*
 * Draws a vertical thermometer that users step up or down by tapping, between 16 and 32 degrees.
 * Each time the size or the plus/minus visibility changes, the white track, bulb and optional
 * icons are drawn once into a bitmap. Each onDraw copies that bitmap and then draws the coloured
 * fill from indicatorY down to the bulb. The order of calls matters: rebuildBitmap sets thumbSize,
 * trackX, barLength and strokeWidth; updateLayoutMetrics derives pixelsPerDegree from them;
 * animateToTarget then turns the temperature into a target Y and animates indicatorY to it. Taps
 * change the temperature and report it through OnTemperatureChangeListener.
 */
package com.renrilin.advantage.aircon

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import com.renrilin.advantage.myair5.R
import kotlin.math.abs
import kotlin.math.roundToInt
import timber.log.Timber

class ViewThermometer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // --- Properties ---
    private var thermometerBitmap: Bitmap? = null
    /**
     * Top of the progress fill in pixels: 0 at maxTemperature, height - thumbSize at or below
     * minTemperature.
     */
    private var indicatorY: Float = 0f
    /**
     * Set directly by setTemperature without clamping; only taps keep it inside
     * minTemperature..maxTemperature.
     */
    private var temperature: Int = 0
    /**
     * Stays 0 until the first layout, so animateToTarget computes a target of 0 before then.
     */
    private var pixelsPerDegree = 0f
    private var strokeWidth = 0
    private var thumbSize = 0
    private var barLength = 0
    private var temperatureListener: OnTemperatureChangeListener? = null
    private val plusDrawable: Drawable? =
        ResourcesCompat.getDrawable(resources, R.drawable.plus_thermometer, null)
    private val minusDrawable: Drawable? =
        ResourcesCompat.getDrawable(resources, R.drawable.minus_thermometer, null)
    private var trackX = 0
    /**
     * Starts true, so taps do nothing until setProgrammaticTemperature(false, ...) is called.
     */
    private var ignoreTouch = true
    private var plusMinusVisible = true

    // --- Constants & State ---
    private val animator = ValueAnimator()
    /**
     * The range spans 17 steps (16..32 inclusive), which is the divisor used in
     * updateLayoutMetrics.
     */
    private val maxTemperature = 32
    private val minTemperature = 16

    private val trackRect = RectF()

    // --- Paint Objects ---
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.FILL
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.BUTT
    }

    @ColorInt
    private var progressColour = ResourcesCompat.getColor(resources, R.color.background, null)

    private fun distance(v1: Float, v2: Float): Int {
        return if (v1 > v2) (v1 - v2).toInt() else (v2 - v1).toInt()
    }

    /**
     * Main logic for pre-rendering the static parts of the thermometer to a Bitmap.
     * This is called when the size of the view or the plus/minus visibility changes.
     */
    private fun rebuildBitmap() {
        // createBitmap fails on a zero size, so both callers call this only when width and height
        // are positive.
        thermometerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(thermometerBitmap!!)

        // Example: height 400 gives width 140 from onMeasure, so thumbSize = 280/3 = 93, trackX =
        // 47 and barLength = round(55.8) = 56.
        thumbSize = if (width < 2 * height) 2 * width / 3 else height / 3
        trackX = width - thumbSize
        barLength = (PROGRESS_FACTOR * thumbSize).roundToInt()

        // Define the paint for drawing the static track
        val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            color = Color.WHITE
        }
        // With thumbSize 93: iconSize = round(0.6*69) = 41 and strokeWidth = round(0.6*46) = 28.
        val iconSize = (PROGRESS_FACTOR * (3 * thumbSize / 4)).roundToInt()
        strokeWidth = (PROGRESS_FACTOR * (thumbSize / 2)).roundToInt()

        // Draw the static background track onto the bitmap canvas
        drawTrack(canvas, trackPaint, strokeWidth, 0, null, null)

        if (plusMinusVisible) {
            // Draw icons for temp drawable, onto canvas if they are set to show
            val iconMargin: Int = (barLength - iconSize) / 2
            // The plus icon is a square of side trackX near the top (47 px for a height of 400);
            // the minus icon, with side trackX/2*2, sits just above the bulb.
            plusDrawable!!.apply {
                this.setBounds(
                    iconMargin / 2,
                    thumbSize / 2,
                    iconMargin / 2 + trackX,
                    thumbSize / 2 + trackX,
                )
                this.draw(canvas)
            }
            minusDrawable!!.apply {
                this.setBounds(
                    iconMargin / 2,
                    height - thumbSize - trackX / 2 - iconMargin,
                    iconMargin / 2 + trackX,
                    height - thumbSize + trackX / 2 - iconMargin,
                )
                this.draw(canvas)
            }
        }

    }
    /**
     * Private helper to draw the thermometer track.
     */
    private fun drawTrack(
        canvas: Canvas,
        paint: Paint,
        strokeWidth: Int,
        startY: Int,
        gradientStartColor: Int?,
        gradientEndColor: Int?
    ) {

        // Insets the bulb so its diameter is strokeWidth plus the space left over: (56-28)/2 = 14
        // on each side in the example.
        val paddingTop: Int = (barLength - strokeWidth) / 2
        val paddingBottom: Int = (barLength - strokeWidth) / 2

        paint.strokeWidth = strokeWidth.toFloat()

        // Check if both gradient colors are provided
        if (gradientStartColor != null && gradientEndColor != null) {
            // Apply gradient
            paint.shader = LinearGradient(
                ((width - strokeWidth) / 2).toFloat(), // x0
                0f,              // y0
                ((width + strokeWidth) / 2).toFloat(), // x1
                0f,              // y1
                gradientStartColor,
                gradientEndColor,
                Shader.TileMode.CLAMP
            )
        } else {
            // Otherwise, clear the shader to ensure the line is the default color
            paint.shader = null
        }

        // Draw the bar and the round ends
        canvas.drawLine(
            ((width + trackX) / 2).toFloat(),
            (startY + barLength / 2).toFloat(),
            ((width + trackX) / 2).toFloat(),
            (height - barLength).toFloat(),
            paint
        )
        paint.style = Paint.Style.FILL
        // Kotlin indexed assignment calls RectF.set(left, top, right, bottom); in the example the
        // bulb is (61, 321, 126, 386), a 65 px circle.
        trackRect[
            (trackX + paddingTop).toFloat(),
            (height - thumbSize + paddingBottom).toFloat(),
            (width - paddingTop).toFloat()
        ] = (height - paddingBottom).toFloat()
        canvas.drawArc(trackRect, 0f, 360f, false, paint)
    }

    private fun animateToTarget() {
        // Example: pixelsPerDegree 18.06 and temperature 24 give a target of 8*18.06 ≈ 144.5;
        // values below 16 are clamped to height - thumbSize.
        var target: Float = pixelsPerDegree * (maxTemperature - temperature)

        // Check if target is below the bottom boundary
        if (target > height - thumbSize) {
            target = (height - thumbSize).toFloat()
        }
        // Check if target is above the top boundary
        if (target < 0) {
            target = 0f
        }

        // Keeps a stale indicatorY from an earlier, taller layout inside the current track before
        // animating from it.
        if (height > 0 && indicatorY > height - thumbSize) {
            indicatorY = (height - thumbSize).toFloat()
        }
        if (indicatorY == target) return
        animator.cancel()
        animator.setFloatValues(indicatorY, target)
        // Duration depends on the distance from minTemperature, not on how far the indicator
        // moves: 24 degrees gives 400 ms.
        animator.duration = (abs(temperature - minTemperature) * 50).toLong()
        animator.interpolator = null
        animator.removeAllUpdateListeners()
        animator.addUpdateListener { animation ->
            indicatorY = animation.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    /**
     * Acts on a tap only when touches are enabled and the listener reports neither busy nor
     * locked; a listener is expected to be set at that point.
     */
    private fun handleTouchY(y: Float) {
        if (ignoreTouch) return
        temperatureListener!!.let { listener ->
            if (listener.isBusy()) return
            if (listener.isLocked()) return
            // Integer bands split the view: with height 400, y < 186 steps up, y > 213 steps down,
            // and a tap in between does nothing; the click sounds even when the limit is already
            // reached.
            if (y < 7 * height / 15) {
                playSoundEffect(SoundEffectConstants.CLICK)
                if (temperature < maxTemperature) {
                    temperature++
                    listener.onTemperatureChanged(this, temperature.toFloat())
                    animateToTarget()
                }
            } else if (y > 8 * height / 15) {
                playSoundEffect(SoundEffectConstants.CLICK)
                if (temperature > minTemperature) {
                    temperature--
                    listener.onTemperatureChanged(this, temperature.toFloat())
                    animateToTarget()
                }
            }
        }
    }

    private fun updateLayoutMetrics() {
        val trackHeight: Float = (barLength / 2).toFloat()
        // The trackHeight terms cancel, so this is (height - thumbSize) / 17: 307/17 ≈ 18.06 in
        // the example.
        pixelsPerDegree =
            (height - trackHeight - (thumbSize - trackHeight)) /
                    (maxTemperature - minTemperature + 1)
        // 0 is treated as not yet placed, so the first layout starts the fill at the bottom before
        // the animation runs.
        if (indicatorY == 0f) {
            indicatorY = (height - thumbSize).toFloat()
        }
    }

    var thermometerPlusMinusButtonsVisibility: Boolean
        get() = plusMinusVisible
        set(plusMinusVisible) {
            this.plusMinusVisible = plusMinusVisible
            // Before layout only the flag is stored; the next onSizeChanged draws the bitmap with
            // it.
            if (width > 0 && height > 0) {
                rebuildBitmap()
                invalidate()
            }
        }


    /**
     * Enable ability to control the thermometer with user presses or ignore those and wait for programmatic changes
     */
    fun setProgrammaticTemperature(disableUseProgrammaticTempSetting: Boolean, temp: Int) {
        ignoreTouch = disableUseProgrammaticTempSetting
        // When true, the temp argument is ignored and the display falls to the minimum.
        if (disableUseProgrammaticTempSetting) {
            setTemperature(minTemperature)
        } else {
            setTemperature(temp)
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (width > 0 && height > 0) {
            // The bitmap is built in onSizeChanged under the same size check, so it exists
            // whenever this runs.
            canvas.drawBitmap(thermometerBitmap!!, 0f, 0f, backgroundPaint)
        }

        // The progress indicator must be drawn on top of the static background.
        progressPaint.color = progressColour

        // We can reuse the drawTrack helper for the progress bar
        drawTrack(canvas, progressPaint, strokeWidth, indicatorY.toInt(), null, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The width spec is ignored; the width is always 0.35 times the given height.
        setMeasuredDimension((ASPECT_RATIO * height).roundToInt(), height)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        if (width > 0 && height > 0) {
            // rebuildBitmap must come first because updateLayoutMetrics reads barLength and
            // thumbSize from it.
            rebuildBitmap()
            updateLayoutMetrics()
            animateToTarget()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.y
        when (event.action) {
            // DOWN, MOVE and CANCEL are consumed so that the gesture's UP reaches this view, where
            // the final y is handled.
            MotionEvent.ACTION_DOWN -> {
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                return true
            }

            MotionEvent.ACTION_UP -> {
                handleTouchY(y)
                return true
            }

            else -> {
                Timber.d(
                    ViewThermometer::class.java.simpleName, "Received ${event.action}"
                )
            }
        }
        return super.onTouchEvent(event)
    }

    fun setOnTemperatureChangeListener(listener: OnTemperatureChangeListener?) {
        temperatureListener = listener
    }

    fun setProgressColour(@ColorInt colour: Int) {
        progressColour = colour
        invalidate()
    }

    //Target temperature
    fun setTemperature(t: Int) {
        // Before layout the animation returns at once; onSizeChanged later runs it again with the
        // real size.
        temperature = t
        animateToTarget()
    }


    // --- Listener Interface ---
    interface OnTemperatureChangeListener {
        /**
         * handleTouchY checks isBusy and then isLocked before each step.
         */
        fun isBusy(): Boolean
        fun onTemperatureChanged(thermometer: ViewThermometer?, temperature: Float)
        fun isLocked(): Boolean

        // Return validity of temperature
        fun isTemperatureAllowed(temperature: Int): Boolean
    }

    companion object {
        /**
         * Width-to-height ratio applied in onMeasure; PROGRESS_FACTOR scales the bar length, icon
         * size and stroke from thumbSize.
         */
        private const val ASPECT_RATIO = 0.35f
        private const val PROGRESS_FACTOR = 0.6f
    }
}
