/*
 * Draws a two-position power switch: an OFF label, a rounded track with a sliding thumb, and an ON
 * label, with track colours taken from the aircon mode or an override scheme. Taps, setState and
 * size changes all go through animateThumbTo, which picks OFF or ON from an x position, moves the
 * thumb and calls applyMode to recolour the track at once; setMode instead fades the colours over
 * two seconds. rebuildTrackBitmap pre-renders the outline and gradient whenever colours or size
 * change, and onDraw draws that bitmap and places the thumb drawable over it. The layout values
 * set in init and measureLabels must exist before any thumb position or bitmap is computed. An
 * ExploreByTouchHelper exposes the left and right halves as two virtual accessibility nodes.
 */
package com.renrilin.advantage.aircon

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * Two-state OFF / ON toggle whose track colours follow the aircon mode.
 */
class ViewPowerToggleButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Scratch rect reused by measureLabels so measuring the labels allocates nothing.
     */
    private val textBounds = Rect()
    /**
     * Moves thumbPosition between the OFF and ON stops; animateThumbTo reconfigures it and
     * replaces its listener on every animated move.
     */
    private val thumbAnimator: ValueAnimator
    /**
     * Fades the three track colours for applyMode; its listener rebuilds the track bitmap on each
     * frame.
     */
    private val colorAnimator: ValueAnimator
    /**
     * Scratch rect reused in rebuildTrackBitmap, first for the outline shape and then for the
     * inset gradient shape.
     */
    private val trackRect = RectF()

    private val argbEvaluator: ArgbEvaluator = ArgbEvaluator()
    /**
     * Loaded once in init; onDraw only changes its bounds so it follows thumbPosition.
     */
    private val thumbDrawable: Drawable?
    private val trackPaint: Paint
    private val textPaint: Paint
    /**
     * Thumb height in pixels; the track is this plus 2 * innerPadding high, and the view adds 2 *
     * outerPadding on top of that.
     */
    private var thumbHeight = 0
    /**
     * Kept at 1.5 times thumbHeight with integer division, e.g. 50 gives 75; the track is two
     * thumb widths long, so the thumb always covers one half.
     */
    private var thumbWidth = 0
    /**
     * Label baseline y, set by updateGeometry so the text sits vertically centred.
     */
    private var textBaseline = 0
    /**
     * Space between each label and the track, a quarter of the measured ON text width.
     */
    private var textGap = 0
    private var textHeight = 0
    private var offTextWidth = 0
    private var onTextWidth = 0
    private var showOnOffText = false
    /**
     * X offset of the track after outerPadding: the OFF label width plus textGap, or 0 when the
     * labels are hidden.
     */
    private var trackStart = 0

    /**
     * Holds STATE_OFF or STATE_ON; the same value serves as the accessibility virtual view id and
     * as the multiplier in setState.
     */
    private var state = 0 // Current button state
    /**
     * Lets animateThumbTo skip restarting a thumb animation that is already heading to the same
     * state.
     */
    private var previousState = 0 // Button state before the last set
    /**
     * Called only for animated moves, which come from taps through onThumbReleased.
     */
    private var onChangeListener: OnChangeListener? = null
    /**
     * Half of button_shadow_padding, rounded; a margin on every side of the labels and track.
     */
    private val outerPadding: Int
    /**
     * Quarter of button_shadow_padding; the ring of outline colour around the gradient and the
     * inset of the thumb inside the track.
     */
    private val innerPadding: Int

    // Current position of the thumb
    private var thumbPosition: Float
    /**
     * Last AirconMode passed to setMode or setModeNoAnimation; animateThumbTo reapplies it so
     * switching ON shows that mode's colours.
     */
    private var airconMode: AirconMode
    /**
     * Colours currently drawn into the track bitmap; during a fade these are intermediate values,
     * not any resource colour.
     */
    private var outlineColor = 0
    private var gradientStartColor = 0
    private var gradientEndColor = 0
    /**
     * Snapshot taken at the start of each applyMode, so an interrupted fade restarts from the
     * colours on screen rather than jumping.
     */
    private var fromOutlineColor = 0
    private var fromGradientStartColor = 0
    private var fromGradientEndColor = 0
    /**
     * Target colours resolved from resources for the MODE_* code chosen in applyMode.
     */
    private var toOutlineColor = 0
    private var toGradientStartColor = 0
    private var toGradientEndColor = 0
    private var mode = 0 // current mode requested ie
    // animations are running etc may not have yet applied so
    // outline color etc will show previous mode and start an animation to change
    // it eg to cool mode
    private var previousMode = 0 // mode before the one currently being shown or animated
    private var overrideMode = 0 // mode used when the background override is enabled
    /**
     * Resting colour of the selected label; lightGreyColor below is the resting colour of the
     * other label.
     */
    private val darkGreyColor: Int
    private val lightGreyColor: Int
    /**
     * Colour for the label matching the current state; during a thumb animation it goes from light
     * grey to dark grey while inactiveTextColor goes the other way.
     */
    private var activeTextColor = 0
    private var inactiveTextColor = 0
    /**
     * Stays null until the first rebuildTrackBitmap call from applyMode or updateGeometry; onDraw
     * needs it to be set.
     */
    private var trackBitmap: Bitmap? = null
    /**
     * When true and the state is ON, applyMode shows overrideMode colours instead of the aircon
     * mode; a change takes effect at the next applyMode call.
     */
    private var overrideBackgroundEnabled = false

    /**
     * Flag read by onTouchEvent to ignore input.
     */
    private var enabled = true
    private val accessibilityHelper: AccessibilityHelper

    /**
     * Colour schemes for the override; setOverrideBackgroundModeColourScheme maps freshAir and
     * disabled both to the OFF colours.
     */
    enum class OverrideScheme(val value: Int) {
        multiAircon(0),
        freshAir(1),
        setting(2),
        disabled(3),
        myview(4)
    }

    /**
     * Splits the host into two equal horizontal halves, id 0 on the left for OFF and id 1 on the
     * right for ON.
     */
    private class AccessibilityHelper(host: View) : ExploreByTouchHelper(host) {
        private var hostWidth = 0
        private var hostHeight = 0
        /**
         * Half the host width, set in setViewSize; every hit test and node bound is a multiple of
         * it.
         */
        private var segmentWidth = 0
        private var selectedVirtualId = 0
        /**
         * Takes the integer part of x divided by the half width, e.g. with width 174 the segment
         * is 87, so x 40 gives 0 and x 120 gives 1.
         */
        protected override fun getVirtualViewAt(x: Float, y: Float): Int {
            val id = (x / segmentWidth).toInt()
            Timber.d("getVirtualViewAt %s", id)
            return id
        }

        /**
         * Each id listed here equals a state value, so the ids line up with selectedVirtualId.
         */
        protected override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            // There are two virtual views (0 and 1) in this custom view.
            for (i in 0 until STATE_ON + 1) {
                virtualViewIds.add(i)
            }
        }

        /**
         * Returning false reports to ExploreByTouchHelper that the action was not performed, so
         * accessibility actions do not change the state.
         */
        override fun onPerformActionForVirtualView(
            virtualViewId: Int,
            action: Int, arguments: Bundle?
        ): Boolean {
            Timber.d("onPopulateNodeForVirtualView %s", virtualViewId)
            return false
        }

        /**
         * Gives each half a description, bounds, a click action and a selected flag that follows
         * the current state.
         */
        protected override fun onPopulateNodeForVirtualView(
            virtualViewId: Int,
            node: AccessibilityNodeInfoCompat
        ) {
            Timber.d("onPopulateNodeForVirtualView %s", virtualViewId)
            when (virtualViewId) {
                0 -> node.setContentDescription("Aircon Power Off")
                STATE_ON -> node.setContentDescription("Aircon Power On")
            }
            // Node bounds cover the left or right half for the full host height, e.g. id 1 with
            // segment 87 and height 74 spans 87..174 by 0..74.
            node.setBoundsInParent(
                Rect(
                    virtualViewId * segmentWidth, 0,
                    (virtualViewId + 1) * segmentWidth, hostHeight
                )
            )
            // Advertising click lets accessibility services offer activation for each half.
            node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
            // Only the node whose id equals the current state is marked selected.
            node.setSelected(selectedVirtualId == virtualViewId)
        }

        /**
         * Takes height first and width second; onSizeChanged passes (h, w) in that order.
         */
        fun setViewSize(height: Int, width: Int) {
            hostHeight = height
            hostWidth = width
            segmentWidth = hostWidth / 2
        }

        /**
         * Kept in step with state by animateThumbTo and onSizeChanged.
         */
        fun setSelectedVirtualId(id: Int) {
            selectedVirtualId = id
        }
    }

    /**
     * The order matters: text size and showOnOffText must be known before measureLabels, and
     * trackStart and innerPadding before thumbPosition is computed.
     */
    init {
        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        trackPaint.setStyle(Paint.Style.FILL)
        trackPaint.setFlags(Paint.FILTER_BITMAP_FLAG)
        // Shared thumb drawable from resources; onDraw only sets its bounds.
        thumbDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_thumb, null)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.setTextSize(20f)
        var a: TypedArray? = null
        // Attributes are read by raw index 0, 1 and 2, so they must stay in that order in the
        // ViewPowerToggleButton styleable.
        a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ViewPowerToggleButton, 0, 0
        )
        var textSize = 0
        try {
            // Index 2 is the thumb height, defaulting to 50 pixels; the width is derived from it.
            thumbHeight = a.getDimensionPixelSize(2, 50)
            thumbWidth = thumbHeight * 3 / 2
            // Index 0 is the label text size, default 36 pixels; index 1 shows the labels, default
            // true.
            textSize = a.getDimensionPixelSize(0, 36)
            showOnOffText = a.getBoolean(1, true)
        } finally {
            // Recycling inside finally returns the TypedArray even if a read throws.
            a.recycle()
        }
        // Replaces the placeholder size of 20 set above before any text is measured.
        textPaint.setTextSize(textSize.toFloat())
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL))
        // Fills trackStart and the label sizes, which onMeasure, the thumb stops and onDraw all
        // use.
        measureLabels()
        state = STATE_OFF
        previousState = state
        // Rounded to whole pixels so every later position sum stays an integer.
        outerPadding = Math.round(resources.getDimension(R.dimen.button_shadow_padding) / 2)
        innerPadding = Math.round(resources.getDimension(R.dimen.button_shadow_padding) / 4)
        // Starts the thumb at the OFF stop to match state.
        thumbPosition = (trackStart + innerPadding).toFloat()
        airconMode = AirconMode.cool
        // Colours start at the OFF set to match state; the bitmap is not built until applyMode or
        // a size change.
        outlineColor = ResourcesCompat.getColor(
            getResources(),
            R.color.mode_off_outline, null
        )
        gradientStartColor = ResourcesCompat.getColor(
            getResources(),
            R.color.mode_off_gradient_start, null
        )
        gradientEndColor = ResourcesCompat.getColor(
            getResources(),
            R.color.mode_off_gradient_end, null
        )
        mode = MODE_OFF
        previousMode = mode
        // Override colours default to MYAIR until a scheme is chosen.
        overrideMode = MODE_MYAIR
        darkGreyColor = ResourcesCompat.getColor(getResources(), R.color.darkgrey, null)
        lightGreyColor = ResourcesCompat.getColor(getResources(), R.color.lightgrey, null)
        activeTextColor = darkGreyColor
        inactiveTextColor = lightGreyColor
        overrideBackgroundEnabled = false
        enabled = true
        thumbAnimator = ValueAnimator()
        colorAnimator = ValueAnimator()
        accessibilityHelper = AccessibilityHelper(this)
        // Installing the helper as delegate is what makes the two virtual nodes visible to
        // accessibility services.
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper)
    }

    /**
     * Example: OFF 60 px wide and ON 40 px wide give textGap 10 and trackStart 70; with labels
     * hidden all label values and trackStart become 0.
     */
    private fun measureLabels() {
        if (showOnOffText) {
            textPaint.getTextBounds("OFF", 0, 3, textBounds)
            offTextWidth = textBounds.width()
            textHeight = textBounds.height()
            textPaint.getTextBounds("ON", 0, 2, textBounds)
            onTextWidth = textBounds.width()
            textGap = onTextWidth / 4
            trackStart = offTextWidth + textGap
        } else {
            offTextWidth = 0
            textHeight = 0
            onTextWidth = 0
            textGap = 0
            trackStart = 0
        }
    }

    /*
     * Convenience method to measure distance between two points
     */
    private fun distance(a: Float, b: Float): Int {
        return if (a > b) {
            (a - b).toInt()
        } else {
            (b - a).toInt()
        }
    }

    // Renders the track (outline and gradient fill) into a separate bitmap
    // so onDraw can draw it in one operation.
    private fun rebuildTrackBitmap() {
        if (trackBitmap != null) {
            trackBitmap!!.recycle()
        }
        trackBitmap = Bitmap.createBitmap(
            2 * thumbWidth + 2 * innerPadding,
            thumbHeight + 2 * innerPadding, Bitmap.Config.ARGB_8888
        )
        val tempCanvas = Canvas(trackBitmap!!)
        val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        trackPaint.setStyle(Paint.Style.FILL)
        trackPaint.setStrokeCap(Paint.Cap.ROUND)
        trackPaint.setColor(outlineColor)
        trackRect[0f, 0f, (2 * thumbWidth + 2 * innerPadding).toFloat()] =
            (thumbHeight + 2 * innerPadding).toFloat()
        // thumbHeight / 2 is integer division before innerPadding is added, so an odd height loses
        // half a pixel of radius.
        val trackRadius = Math.round(thumbHeight / 2 + innerPadding.toFloat()).toFloat()
        tempCanvas.drawRoundRect(trackRect, trackRadius, trackRadius, trackPaint)

        // Draw the gradient background
        trackRect[innerPadding.toFloat(), innerPadding.toFloat(), (2 * thumbWidth + innerPadding).toFloat()] =
            (thumbHeight + innerPadding).toFloat()
        // Half the thumb height, so the inner gradient shape has semicircular ends inset by
        // innerPadding.
        val backgroundRadius = Math.round((thumbHeight / 2).toFloat()).toFloat()


        // Create a vertical gradient
        val gradient = LinearGradient(
            0f, innerPadding.toFloat(),  // Start point (top)
            0f, (thumbHeight + innerPadding).toFloat(),  // End point (bottom)
            gradientStartColor,  // Start color
            gradientEndColor,  // End color
            Shader.TileMode.CLAMP
        )


        // Create a Paint object and set the shader
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The gradient runs from the top to the bottom of the inner shape; CLAMP keeps the end
        // colours beyond those edges.
        paint.setShader(gradient)
        tempCanvas.drawRoundRect(trackRect, backgroundRadius, backgroundRadius, paint)
    }

    /**
     * Decides the state from an x position, updates colours at once, then animates or jumps the
     * thumb and finally notifies the listener for animated moves.
     */
    private fun animateThumbTo(position: Float, animate: Boolean) {
        var newPosition = 0f
        // Negative positions are ignored and change nothing.
        if (position < 0) return
        previousState = state
        // Example with outerPadding 8, innerPadding 4, thumbWidth 75 and trackStart 0: the split
        // point is 87, so 20 chooses OFF with stop 4 and 95 chooses ON with stop 79.
        if (position < outerPadding + trackStart + innerPadding + thumbWidth) {
            state = STATE_OFF
            newPosition = (trackStart + innerPadding).toFloat()
        } else {
            state = STATE_ON
            newPosition = (trackStart + innerPadding + thumbWidth).toFloat()
        }
        accessibilityHelper.setSelectedVirtualId(state)
        // Non-animated applyMode switches colours at once and cancels any running mode fade, so a
        // power change never waits on the two-second fade.
        applyMode(airconMode, false)

        // ensure states are set before value animations start
        if (state == previousState && thumbAnimator.isRunning) {
            // Leaves the running animation alone and returns before the listener call.
            return
        }
        // Before layout the width is 0 and thumbPosition stays unchanged; onSizeChanged later
        // calls setState so the thumb reaches the right stop.
        if (width > 0) {
            // Cancelling first stops any move in progress before the animator is given new values.
            thumbAnimator.cancel()
            if (animate) {
                thumbAnimator.setFloatValues(thumbPosition, newPosition)
                // About 3 ms per pixel travelled, e.g. the 75 px move from 4 to 79 takes 225 ms.
                thumbAnimator.setDuration((3 * distance(thumbPosition, newPosition)).toLong())
                // Clearing old listeners keeps exactly one listener updating thumbPosition and the
                // label colours.
                thumbAnimator.removeAllUpdateListeners()
                thumbAnimator.addUpdateListener { animation: ValueAnimator ->
                    thumbPosition = animation.animatedValue as Float
                    // The label for the new state darkens while the other fades, both driven by
                    // the same fraction.
                    activeTextColor = argbEvaluator.evaluate(
                        animation.animatedFraction,
                        lightGreyColor,
                        darkGreyColor
                    ) as Int
                    inactiveTextColor = argbEvaluator.evaluate(
                        animation.animatedFraction,
                        darkGreyColor,
                        lightGreyColor
                    ) as Int
                    invalidate()
                }
                thumbAnimator.start()
            } else {
                // Jumps straight to the stop with the resting label colours.
                thumbPosition = newPosition
                activeTextColor = darkGreyColor
                inactiveTextColor = lightGreyColor
                invalidate()
            }
        }
        // Runs only when animate is true, even if width is 0 and no animation started.
        if (animate && onChangeListener != null) {
            onChangeListener!!.onStateChanged(this)
        }
    }

    /**
     * Example: height 74 with text height 20 gives baseline 47.
     */
    private fun updateGeometry() {
        if (width > 0 && height > 0) {
            // Needs a laid-out size before building the bitmap.
            rebuildTrackBitmap()
        }
        textBaseline = height / 2 + textHeight / 2
    }

    /**
     * Chooses a MODE_* code from state, the override flag and the given AirconMode, looks up its
     * three colours, then fades or jumps to them.
     */
    private fun applyMode(mode: AirconMode, animated: Boolean) {

        // Records the shown mode so the animated branch can tell whether the target changed.
        previousMode = this.mode
        if (state == STATE_OFF) {
            this.mode = MODE_OFF
        } else {
            if (overrideBackgroundEnabled) {
                this.mode = overrideMode
            } else {
                // An AirconMode not listed here keeps the previous MODE_* code.
                when (mode) {
                    AirconMode.auto, AirconMode.cool -> this.mode = MODE_COOL
                    AirconMode.heat -> this.mode = MODE_HEAT
                    AirconMode.vent -> this.mode = MODE_FAN
                    AirconMode.dry -> this.mode = MODE_DRY
                    else -> {}
                }
            }
        }

        // set initial colours to current device colors
        // that will next be animated towards the to colors
        fromOutlineColor = outlineColor
        fromGradientStartColor = gradientStartColor
        fromGradientEndColor = gradientEndColor
        if (this.mode == MODE_OFF) {
            toOutlineColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_off_outline, null
            )
            toGradientStartColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_off_gradient_start, null
            )
            toGradientEndColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_off_gradient_end, null
            )
        } else if (this.mode == MODE_COOL) {
            toOutlineColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_cool_outline, null
            )
            toGradientStartColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_cool_gradient_start, null
            )
            toGradientEndColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_cool_gradient_end, null
            )
        } else if (this.mode == MODE_HEAT) {
            toOutlineColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_heat_outline, null
            )
            toGradientStartColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_heat_gradient_start, null
            )
            toGradientEndColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_heat_gradient_end, null
            )
        } else if (this.mode == MODE_FAN) {
            toOutlineColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_fan_outline, null
            )
            toGradientStartColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_fan_gradient_start, null
            )
            toGradientEndColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_fan_gradient_end, null
            )
        } else if (this.mode == MODE_DRY) {
            toOutlineColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_dry_outline, null
            )
            toGradientStartColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_dry_gradient_start, null
            )
            toGradientEndColor = ResourcesCompat.getColor(
                resources,
                R.color.mode_dry_gradient_end, null
            )
        } else if (this.mode == MODE_MYAIR) {
            toOutlineColor = ResourcesCompat.getColor(
                resources,
                R.color.myair_background, null
            )
            toGradientStartColor = ResourcesCompat.getColor(
                resources,
                R.color.myair_background, null
            )
            toGradientEndColor = ResourcesCompat.getColor(
                resources,
                R.color.myair_background, null
            )
        } else if (this.mode == MODE_SETTING) {
            toOutlineColor = ResourcesCompat.getColor(
                resources,
                R.color.setting_outline, null
            )
            toGradientStartColor = ResourcesCompat.getColor(
                resources,
                R.color.setting, null
            )
            toGradientEndColor = ResourcesCompat.getColor(
                resources,
                R.color.setting_end_gradient, null
            )
        } else if (this.mode == MODE_MYVIEW) {
            toOutlineColor = ResourcesCompat.getColor(
                resources,
                R.color.mylauncher_background, null
            )
            toGradientStartColor = ResourcesCompat.getColor(
                resources,
                R.color.myview_background_start_gradient, null
            )
            toGradientEndColor = ResourcesCompat.getColor(
                resources,
                R.color.myview_background_end_gradient, null
            )
        }
        // Both branches change only the colour fields and rebuild the bitmap; state and thumb
        // position are untouched.
        if (animated) {
            // ensure states are set before value animations start
            if (this.mode == previousMode && colorAnimator.isRunning) {
                // Lets a fade already heading to the same mode finish instead of restarting it.
                return
            }
            colorAnimator.cancel()
            // The int range is only a driver; the listener reads animatedFraction and blends all
            // three colour pairs with it.
            colorAnimator.setIntValues(fromOutlineColor, toOutlineColor)
            colorAnimator.duration = 2000L
            colorAnimator.interpolator = AccelerateDecelerateInterpolator()
            colorAnimator.removeAllUpdateListeners()
            colorAnimator.addUpdateListener { animation: ValueAnimator ->
                outlineColor = argbEvaluator.evaluate(
                    animation.animatedFraction,
                    fromOutlineColor,
                    toOutlineColor
                ) as Int
                gradientStartColor = argbEvaluator.evaluate(
                    animation.animatedFraction,
                    fromGradientStartColor,
                    toGradientStartColor
                ) as Int
                gradientEndColor = argbEvaluator.evaluate(
                    animation.animatedFraction,
                    fromGradientEndColor,
                    toGradientEndColor
                ) as Int
                // Rebuilt on every frame because the colours are baked into the bitmap.
                rebuildTrackBitmap()
                invalidate()
            }
            colorAnimator.start()
        } else {
            // set the colour to the destination colours eg for power on or off
            // and draw immediately
            colorAnimator.cancel()
            // Applies the target colours at once, e.g. when the power state changes.
            outlineColor = toOutlineColor
            gradientStartColor = toGradientStartColor
            gradientEndColor = toGradientEndColor
            rebuildTrackBitmap()
            invalidate()
        }
    }

    /**
     * Toggles whatever the touch position: OFF passes a position past the split point, giving ON,
     * and ON passes 0, giving OFF.
     */
    private fun onThumbReleased() {
        var newPosition = 0f
        if (state == STATE_OFF) {
            newPosition = (trackStart + outerPadding + innerPadding + thumbWidth + outerPadding).toFloat()
        } else if (state == STATE_ON) {
            newPosition = 0f
        }
        animateThumbTo(newPosition, true)
    }

    /**
     * Returns STATE_OFF or STATE_ON as last chosen by animateThumbTo, even while the thumb is
     * still moving.
     */
    fun getState(): Int {
        return state
    }

    /* accessibility ----------------------------------------*/
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        // Gives the helper first chance at hover events so touch exploration can land on the two
        // halves.
        return if (accessibilityHelper.dispatchHoverEvent(event)) {
            true
        } else super.dispatchHoverEvent(event)
    }

    /**
     * Draws in order: labels, track bitmap, then the thumb on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showOnOffText) {
            // draw "OFF" label
            if (state == STATE_OFF) {
                textPaint.setColor(activeTextColor)
            } else {
                textPaint.setColor(inactiveTextColor)
            }
            textPaint.setTextAlign(Paint.Align.RIGHT)
            // The right edge of OFF lands at outerPadding + offTextWidth, one textGap before the
            // track begins.
            canvas.drawText(
                "OFF",
                (trackStart - textGap + outerPadding).toFloat(),
                textBaseline.toFloat(),
                textPaint
            )

            // draw "ON" label
            if (state == STATE_ON) {
                textPaint.setColor(activeTextColor)
            } else {
                textPaint.setColor(inactiveTextColor)
            }
            textPaint.setTextAlign(Paint.Align.LEFT)
            // ON starts one textGap after the track ends, the track being 2 * thumbWidth + 2 *
            // innerPadding wide.
            canvas.drawText(
                "ON",
                (trackStart + textGap + 2 * thumbWidth + 2 * innerPadding + outerPadding).toFloat(),
                textBaseline.toFloat(),
                textPaint
            )
        }

        // draw the track bitmap
        canvas.drawBitmap(trackBitmap!!, (trackStart + outerPadding).toFloat(), outerPadding.toFloat(), trackPaint)

        // draw the thumb
        if (thumbPosition > width - thumbWidth) {
            // Keeps the thumb inside a view narrower than its full width and writes the clamp
            // back, e.g. width 120 and thumbWidth 75 cap thumbPosition at 45.
            thumbPosition = (width - thumbWidth).toFloat()
        }
        // thumbPosition is measured from the outer padding, so outerPadding is added here;
        // vertically the thumb is inset by both paddings.
        thumbDrawable!!.setBounds(
            thumbPosition.toInt() + outerPadding,
            innerPadding + outerPadding,
            thumbPosition.toInt() + thumbWidth + outerPadding,
            thumbHeight + innerPadding + outerPadding
        )
        thumbDrawable.draw(canvas)
    }

    /**
     * Example with thumbWidth 75, innerPadding 4, trackStart 0 and outerPadding 8: at most 174 px
     * wide and always 74 px high, whatever the height spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val maxWidth = 2 * thumbWidth + 2 * innerPadding + 2 * trackStart + 2 * outerPadding
        // Constrain width
        setMeasuredDimension(
            if (width > maxWidth) (maxWidth) else width,
            thumbHeight + 2 * innerPadding + 2 * outerPadding
        )
    }

    /**
     * Rebuilds the track, re-derives the thumb stop from the new size and updates the
     * accessibility halves.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGeometry()
        // Moves that happened before layout skipped the thumb while width was 0, so this places it
        // at the stop for the current state.
        setState(state) // move thumb
        invalidate()
        accessibilityHelper.setViewSize(h, w)
        accessibilityHelper.setSelectedVirtualId(state)
    }

    /**
     * Taps toggle on ACTION_UP; the touch x is not used to choose the state.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Disabled, just eat the motion event.
        if (!enabled) {
            // Consumes the event so nothing reaches super while disabled.
            return true
        }
        val touchX = event.x
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true);
                parent.requestDisallowInterceptTouchEvent(false);
                Timber.d(ViewPowerToggleButton::class.java.simpleName, "Received ${event.action}")
            }
            MotionEvent.ACTION_MOVE -> {
                parent.requestDisallowInterceptTouchEvent(false);
                Timber.d(ViewPowerToggleButton::class.java.simpleName, "Received ${event.action}")
            }
            MotionEvent.ACTION_CANCEL -> {
                Timber.d(ViewPowerToggleButton::class.java.simpleName, "Received ${event.action}")
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(true);
                // Returning true after toggling stops super from handling the release.
                onThumbReleased()
                return true
            }
            else -> Timber.d(ViewPowerToggleButton::class.java.simpleName, "Received ${event.action}")
        }
        // Other actions go to the TextView's default handling.
        return super.onTouchEvent(event)
    }

    /**
     * Enable or disable the button. Disabled buttons will not respond to input.
     *
     * @param enabled True to enable the button, False to disable
     */
    override fun setEnabled(enabled: Boolean) {
        // Only this flag changes; drawing and accessibility stay as they are.
        this.enabled = enabled
    }

    /**
     * Sets the aircon mode and animates the change to its colours.
     * @param airconMode mode to apply (affects colours when not off)
     */
    fun setMode(airconMode: AirconMode) {
        // Stores the mode for later power changes and fades to its colours; while OFF the colours
        // stay at the OFF set.
        this.airconMode = airconMode
        applyMode(airconMode, true)
    }

    /**
     * Sets the aircon mode and applies its colours without animation.
     * @param airconMode mode to apply (affects colours when not off)
     */
    fun setModeNoAnimation(airconMode: AirconMode) {
        // Same as setMode but the colours change at once.
        this.airconMode = airconMode
        applyMode(airconMode, false)
    }

    /**
     * Passing null removes the listener.
     */
    fun setOnChangeListener(listener: OnChangeListener?) {
        onChangeListener = listener
    }

    /**
     * Nothing is redrawn here; the flag takes effect at the next setMode, setModeNoAnimation or
     * state change.
     */
    fun setOverrideBackgroundModeColourEnabled(enabled: Boolean) {
        overrideBackgroundEnabled = enabled
    }

    /**
     * Only picks the override colours; a null scheme keeps the current one.
     */
    fun setOverrideBackgroundModeColourScheme(scheme: OverrideScheme?) {
        when (scheme) {
            OverrideScheme.freshAir, OverrideScheme.disabled -> overrideMode = MODE_OFF
            OverrideScheme.multiAircon -> overrideMode = MODE_MYAIR
            OverrideScheme.setting -> overrideMode = MODE_SETTING
            OverrideScheme.myview -> overrideMode = MODE_MYVIEW
            null -> {}
        }
    }
    /* accessors -------------------------------------------------------------- */
    /**
     * Sets if the On / Off text next to the thumb is visible
     *
     * @param show True to show, false to hide
     */
    fun setShowOnOffText(show: Boolean) {
        // Remeasures the labels, which moves trackStart, so a new layout and redraw are requested.
        showOnOffText = show
        measureLabels()
        requestLayout()
        invalidate()
    }

    /**
     * Forces the button into a particular state without animation
     * and without notifying the listener.
     */
    fun setState(newState: Int) {
        // Each state is one thumbWidth apart past the OFF offset, e.g. 20 for OFF and 95 for ON
        // with the earlier numbers; OFF is chosen only while outerPadding is smaller than
        // thumbWidth.
        val newPosition =
            (trackStart + outerPadding + innerPadding + thumbWidth * newState + outerPadding).toFloat()
        animateThumbTo(newPosition, false)
    }

    /**
     * Sets the button's thumb height. The thumb width is 1.5 times the height.
     *
     * @param thumbHeightDP Thumb height
     */
    fun setThumbHeightPT(thumbHeightDP: Int) {
        // The value is used directly as pixels; the bitmap and thumb stop are rebuilt in
        // onSizeChanged when the new layout changes the size.
        thumbHeight = thumbHeightDP
        thumbWidth = 3 * thumbHeight / 2
        requestLayout()
        invalidate()
    }

    /* listener -------------------------------------------------------------- */
    interface OnChangeListener {
        fun onStateChanged(button: ViewPowerToggleButton)
    }

    companion object {
        /**
         * JvmField exposes both states as plain static fields to Java callers.
         */
        @JvmField
        val STATE_OFF = 0

        @JvmField
        val STATE_ON = 1

        /**
         * Internal colour scheme codes chosen in applyMode; the getters below expose them
         * read-only.
         */
        private const val MODE_OFF = 0
        private const val MODE_COOL = 1
        private const val MODE_HEAT = 2
        private const val MODE_FAN = 3
        private const val MODE_DRY = 4
        private const val MODE_MYAIR = 5
        private const val MODE_SETTING = 6
        private const val MODE_MYVIEW = 7

        /**
         * Each getter returns the matching private MODE_* constant.
         */
        val coolMode: Int
            get() = MODE_COOL

        val dryMode: Int
            get() = MODE_DRY

        val fanMode: Int
            get() = MODE_FAN

        val heatMode: Int
            get() = MODE_HEAT

        val myairMode: Int
            get() = MODE_MYAIR

        val myviewMode: Int
            get() = MODE_MYVIEW

        val offMode: Int
            get() = MODE_OFF

        val settingMode: Int
            get() = MODE_SETTING
    }
}
