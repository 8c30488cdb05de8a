/*
 * Horizontal step selector drawn on a canvas: a row of dots on a track, a text label under each
 * dot, and a thumb with a spinning fan icon that slides to the chosen step. Touches and setState
 * both go through selectFromX, which maps an x position to a step index, animates thumbX towards
 * that step, and notifies the listener only for touches. Each animation frame sets the thumb
 * position, the fan rotation and two blended label colours, then redraws. Size changes rebuild the
 * cached track and fan bitmaps and reconfigure the nested ExploreByTouchHelper, which exposes each
 * step to screen readers as a virtual view.
 */
package com.renrilin.advantage.aircon

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

class ViewFanSpeed @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textPaint = Paint()
    private var fanPaint = Paint()
    /**
     * Loaded once in init and drawn in onDraw with a non-null assertion, so the resource must
     * exist.
     */
    private val thumbDrawable: Drawable?
    private var trackHeight = 0
    private var stepWidth = 0
    private var edgePadding = 0
    private var textHeight: Int = 0
    private var labels: Array<CharSequence> = arrayOf("")
    private val textBounds = Rect()
    private var selectedColor = Color.BLACK
    private var unselectedColor = Color.GRAY
    /**
     * Colour of the label being left, faded from selectedColor to unselectedColor while the thumb
     * moves.
     */
    private var previousLabelColor = 0
    private var selectedIndex = 0
    /**
     * Index the thumb is animating away from; onDraw gives it previousLabelColor and the fan speed
     * scales with its distance from selectedIndex.
     */
    private var previousIndex = -1
    private var oldIndex = -1
    /**
     * Fraction seen on the previous animation frame, so each frame rotates the fan only by the
     * progress made since that frame.
     */
    private var lastAnimatedFraction = 0f
    private val shadowPadding: Int
    private var labelSpacing = 0f
    /**
     * Left edge of the thumb in view pixels, written by every animation frame and clamped in
     * onDraw.
     */
    private var thumbX: Float = 0f
    private val animator = ValueAnimator()
    private var selectedLabelColor = 0
    private var labelBaselineY = 0
    private var dotSize = 0
    private var trackBitmap: Bitmap? = null
    private val fanBladePath = Path()
    private var fanBitmap: Bitmap? = null
    private val arcRect = RectF()
    private val centerRect = RectF()
    private val colorEvaluator = ArgbEvaluator()
    private val rotationMatrix = Matrix()
    /**
     * Degrees added to rotationMatrix on the next draw; reset to 0 when an animation reaches its
     * end.
     */
    private var rotationAngle = 0
    private var onChangeListener: OnChangeListener? = null
    /**
     * Keeps the listener from firing twice for the same step while a finger drags within it.
     */
    private var lastNotifiedIndex = -1
    /**
     * Separate from View's own enabled state, which setEnabled leaves untouched; only onTouchEvent
     * reads it.
     */
    private var enabled = true
    private var labelCount = 0
    private val accessHelper: SpeedAccessHelper
    /**
     * Setting this changes only the count, not labels, yet onDraw indexes labels for every i below
     * the count, so it must not exceed labels.size.
     */
    var mNumberOfLabels: Int
        get() = labelCount
        set(n) {
            labelCount = n
        }

    init {
        thumbDrawable = ResourcesCompat.getDrawable(resources, R.drawable.seekbar_thumb, null)
        bitmapPaint.style = Paint.Style.FILL
        bitmapPaint.flags = Paint.FILTER_BITMAP_FLAG
        textPaint.isAntiAlias = true
        textPaint.textSize = 20f
        textPaint.textAlign = Paint.Align.CENTER
        fanPaint.isAntiAlias = true
        fanPaint.style = Paint.Style.FILL
        fanPaint.strokeCap = Paint.Cap.ROUND
        fanPaint.color = Color.rgb(143, 143, 143)
        val a =
            context.theme.obtainStyledAttributes(attrs, R.styleable.ViewFanSpeed, 0, 0)
        var selectedTextStyleId = 0
        var unselectedTextStyleId = 0
        var textSize = 0
        try {
            // stepWidth is 1.5 times the track height and edgePadding equals it; the fan bitmap is
            // edgePadding square, so the fan fills the track's height.
            trackHeight = a.getDimensionPixelSize(4, 10)
            stepWidth = trackHeight * 3 / 2
            edgePadding = trackHeight
            // With no label array given, three default labels are used; setLabels runs here while
            // width is 0, so only labelBaselineY is computed.
            val textArray = a.getTextArray(0)
            if (textArray == null) {
                setLabels(arrayOf("low", "medium", "high"))
            } else {
                setLabels(textArray)
            }
            selectedTextStyleId = a.getResourceId(2, -1)
            unselectedTextStyleId = a.getResourceId(3, -1)
            textSize = a.getDimensionPixelSize(1, 20)
        } finally {
            a.recycle()
        }
        textPaint.textSize = textSize.toFloat()
        // Measuring all labels joined together gives a height that covers the tallest and deepest
        // glyphs of any label.
        val testString = StringBuilder()
        for (s in labels) {
            testString.append(s)
        }
        textPaint.getTextBounds(testString.toString(), 0, testString.length, textBounds)
        textHeight = textBounds.height()
        val textAttr = intArrayOf(android.R.attr.textColor, android.R.attr.textStyle)
        var typedArray = context.theme.obtainStyledAttributes(selectedTextStyleId, textAttr)
        // Both style lookups default when the style id is -1: opaque black for the selected colour
        // and gray for the others.
        selectedColor = try {
            typedArray.getColor(0, -0x1000000)
        } finally {
            typedArray.recycle()
        }
        typedArray = context.theme.obtainStyledAttributes(unselectedTextStyleId, textAttr)
        unselectedColor = try {
            typedArray.getColor(0, Color.GRAY)
        } finally {
            typedArray.recycle()
        }
        // Half the button shadow dimension, used to inset the thumb and to shift the track and
        // labels left.
        shadowPadding =
            Math.round(resources.getDimension(R.dimen.button_shadow_padding) / 2)
        accessHelper = SpeedAccessHelper(this)
        ViewCompat.setAccessibilityDelegate(this, accessHelper)
    }

    /**
     * Called for every animator frame; the speed argument is always this view, passed from the
     * listener set up in selectFromX.
     */
    private fun updateAnimation(speed: ViewFanSpeed, animation: ValueAnimator) {
        speed.thumbX = animation.animatedValue as Float
        if (animation.animatedFraction == 1f) {
            speed.rotationAngle = 0
        } else {
            // For example, a frame advancing the fraction by 0.05 during a move across two steps
            // gives round(-9) * 2 = 18 degrees, so longer jumps spin faster.
            speed.rotationAngle = ((Math.round(
                (speed.lastAnimatedFraction - animation.animatedFraction) * 180
            ) * (speed.previousIndex - speed.selectedIndex)).absoluteValue)
            speed.lastAnimatedFraction = animation.animatedFraction
        }
        // The arriving label fades from unselected to selected while the departing one fades the
        // opposite way, both driven by the same fraction.
        speed.selectedLabelColor = speed.colorEvaluator.evaluate(
            animation.animatedFraction,
            speed.unselectedColor,
            speed.selectedColor
        ) as Int
        speed.previousLabelColor = speed.colorEvaluator.evaluate(
            animation.animatedFraction,
            speed.selectedColor,
            speed.unselectedColor
        ) as Int
        speed.invalidate()
    }


    private fun recalculateLayout() {
        // Recompute positions of labels and cache this for when the size changes
        if (width > 0 && height > 0) {
            // Distance between neighbouring dot centres. Example: width 300, stepWidth 15,
            // edgePadding 10, shadowPadding 2 give 277, and with three labels 277 / 2 = 138.5.
            labelSpacing =
                (width - stepWidth - edgePadding + shadowPadding).toFloat()
            if (labelCount > 1) {
                labelSpacing /= (labelCount - 1).toFloat()
            }
            buildTrackBitmap()
            buildFanBitmap()
        }
        // Computed even when the size is still zero, so onDraw always has a baseline half a text
        // height above the bottom.
        labelBaselineY = height - textHeight / 2
    }

    private fun distance(a: Float, b: Float): Int {
        return if (a > b) {
            (a - b).toInt()
        } else (b - a).toInt()
    }

    private fun buildTrackBitmap() {
        trackBitmap?.recycle() // Recycle the old bitmap.
        // The track is narrower than the view by edgePadding, leaving room for the fan icon at its
        // left.
        trackBitmap = Bitmap.createBitmap(width - edgePadding, trackHeight, Bitmap.Config.ARGB_8888)
        val canvas = trackBitmap?.let { Canvas(it) }
        dotSize = if (trackHeight < trackBitmap!!.width * 4) {
            trackHeight * 3 / 4
        } else {
            trackBitmap!!.width / 4
        }
        val maxOffset = (dotSize * 0.5f).roundToInt()
        val minOffsetDelta = maxOffset / 5
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.WHITE
        val outerOffset = minOffsetDelta * 2
        val maxOffsetDelta = maxOffset - minOffsetDelta * 4
        // The dots are filled in with a linear gradient.
        val innerRadius = dotSize / 5
        // Centres the dots vertically within the track bitmap.
        val yStart = (trackHeight - dotSize) / 2

        // Both gradient ends use the same colour, so each white dot is filled evenly.
        val fillInnerColor = Color.rgb(255, 255, 255)
        val fillOuterColor = Color.rgb(255, 255, 255)
        val fill = LinearGradient(
            outerOffset.toFloat(),
            outerOffset.toFloat(),
            outerOffset.toFloat(),
            (dotSize - outerOffset).toFloat(),
            fillInnerColor,
            fillOuterColor,
            Shader.TileMode.CLAMP
        )

        // First pass: white discs inset by outerOffset; with dotSize 30 each is 18 px across.
        for (i in 0 until labelCount) {
            drawDot(
                canvas!!,
                paint,
                Math.round((stepWidth / 2 + labelSpacing * i)),
                yStart,
                outerOffset,
                fill
            )
        }
        // The white line joining the first and last dot centres is drawn after the white discs and
        // before the grey centres, so it runs under each grey centre.
        paint.strokeWidth = maxOffsetDelta.toFloat()
        canvas?.drawLine(
            (stepWidth / 2).toFloat(),
            (dotSize / 2 + yStart).toFloat(),
            (trackBitmap!!.width - stepWidth / 2).toFloat(),
            (dotSize / 2 + yStart).toFloat(),
            paint
        )
        // Grey centre dot inset by innerOffset; with dotSize 30, innerRadius 6 and innerOffset 12,
        // the centre is 6 px across.
        val innerOffset = (dotSize - innerRadius) / 2
        val strokeInnerColor = Color.rgb(143, 143, 143)
        val strokeOuterColor = Color.rgb(143, 143, 143)
        val stroke = LinearGradient(
            innerOffset.toFloat(),
            innerOffset.toFloat(),
            innerOffset.toFloat(),
            (dotSize - innerOffset).toFloat(),
            strokeInnerColor,
            strokeOuterColor,
            Shader.TileMode.CLAMP
        )
        for (i in 0 until labelCount) {
            drawDot(
                canvas!!,
                paint,
                Math.round((stepWidth / 2 + labelSpacing * i)),
                yStart,
                innerOffset,
                stroke
            )
        }
    }

    /**
     * Draws one disc of dotSize shrunk by offset on every side, centred on x, with its top at y
     * and the given shader; this changes arcRect and paint.shader, which callers share.
     */
    private fun drawDot(
        canvas: Canvas,
        paint: Paint,
        x: Int,
        y: Int,
        offset: Int,
        gradient: LinearGradient
    ) {
        val xStart = x - dotSize / 2
        val yStart = y
        paint.shader = gradient
        arcRect.set(
            (xStart + offset).toFloat(), (yStart + offset).toFloat(),
            (xStart + dotSize - offset).toFloat(), (yStart + dotSize - offset).toFloat()
        )
        canvas.drawArc(arcRect, 0f, 360f, false, paint)
    }

    private fun buildFanBitmap() {
        fanBitmap?.recycle()  // Recycle the old bitmap.
        // Square bitmap of side edgePadding, which equals trackHeight, so rotating it about
        // trackHeight / 2 in onDraw turns it about its own centre.
        fanBitmap = Bitmap.createBitmap(edgePadding, edgePadding, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(fanBitmap!!)
        fanBladePath.reset()
        // One blade runs from the centre to the right edge less centerGap and curves back through
        // the control points to the centre.
        val centerGap = edgePadding / 5
        val xStart = edgePadding / 2
        val yStart = edgePadding / 2
        val xMax = edgePadding - centerGap
        val yMax =
            edgePadding / 2
        val control1X = Math.round((edgePadding - centerGap) * .95f)
        val control1Y = Math.round((edgePadding - centerGap) * 0.10f)
        val control2X = (edgePadding - centerGap) * 3 / 4
        val control2Y = (edgePadding - centerGap) * 5 / 8
        val control3X = Math.round((edgePadding - centerGap) * .975f)
        val control3Y = Math.round((edgePadding - centerGap) * 0.850f)
        val control4X = Math.round((edgePadding - centerGap) * .65f)
        val control4Y = Math.round((edgePadding - centerGap) * 0.50f)
        fanBladePath.moveTo(xStart.toFloat(), yStart.toFloat())
        fanBladePath.quadTo(control1X.toFloat(), control1Y.toFloat(), xMax.toFloat(), yMax.toFloat())
        fanBladePath.quadTo(control3X.toFloat(), control3Y.toFloat(), control2X.toFloat(), control2Y.toFloat())
        fanBladePath.quadTo(control4X.toFloat(), control4Y.toFloat(), xStart.toFloat(), yStart.toFloat())
        // Three draws with a 90 degree turn after each, plus the draw after the loop, give four
        // blades.
        for (i in 0..2) {
            canvas.drawPath(fanBladePath, fanPaint)
            canvas.rotate(
                90f, (edgePadding / 2).toFloat(),
                (edgePadding / 2).toFloat()
            )
        }
        canvas.drawPath(fanBladePath, fanPaint)
        // Small disc at the hub, radius edgePadding / 14.
        val centralDotSize = edgePadding / 14
        centerRect.set(
            (edgePadding / 2 - centralDotSize).toFloat(),
            (edgePadding / 2 - centralDotSize).toFloat(),
            (edgePadding / 2 + centralDotSize).toFloat(),
            (edgePadding / 2 + centralDotSize).toFloat()
        )
        canvas.drawArc(centerRect, 0f, 360f, true, fanPaint)
    }

    /**
     * Shared by touches (user true) and setState (user false); only user calls play the click
     * sound and notify the listener.
     */
    private fun selectFromX(x: Float, user: Boolean) {
        val halfStepWidth = stepWidth / 2
        if (labelCount == 0) {
            return
        }
        // Positions left of the fan area select nothing and leave the state as it was.
        val adjustedX = x - edgePadding
        if (adjustedX < 0) {
            return
        }
        oldIndex = selectedIndex
        // Rounds to the nearest step by adding half a spacing before dividing. Example: spacing
        // 138.5, halfStepWidth 7 and x 160 give (150 - 7 + 69.25) / 138.5 = 1.53, so index 1.
        selectedIndex = (adjustedX - halfStepWidth + labelSpacing / 2).div(labelSpacing).toInt()
        if (selectedIndex > labelCount - 1) {
            selectedIndex = labelCount - 1
        } else if (selectedIndex < 0) {
            selectedIndex = 0
        }
        // Thumb left edge for the step, the same offset used for its label; index 1 with the
        // numbers above gives 146.5.
        val targetX = (edgePadding - shadowPadding + selectedIndex * labelSpacing)
        // Moving within the step already being animated to keeps the running animation instead of
        // restarting it.
        if (oldIndex == selectedIndex && animator.isRunning) {
            return
        }
        if (oldIndex != selectedIndex && user) {
            playSoundEffect(SoundEffectConstants.CLICK)
        }
        previousIndex = oldIndex
        if (width > 0) {
            animator.cancel()
            animator.setFloatValues(thumbX, targetX)
            // Two milliseconds per pixel travelled, so a 146 px move lasts 292 ms and a
            // zero-distance move ends at once.
            animator.duration = (2 * distance(thumbX, targetX)).toLong()
            animator.removeAllUpdateListeners()
            animator.addUpdateListener {
                updateAnimation(this, it)
            }
            animator.start()
        }
        // Only touches reach the listener, and only when the index differs from the last one sent.
        if (user) {
            if (onChangeListener != null) {
                if (lastNotifiedIndex != selectedIndex) {
                    lastNotifiedIndex = selectedIndex
                    // Fire listener callback on every step!
                    onChangeListener!!.onSelected(selectedIndex)
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        val handled = accessHelper.dispatchHoverEvent(event)
        return if (handled) {
            // accessHelper consumed this event. Do not pass on to other handlers.
            true
        } else super.dispatchHoverEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Unselected labels are drawn first so the fading labels drawn afterwards sit on top.
        textPaint.color = unselectedColor
        // Draw unselected labels
        for (i in 0 until labelCount) {
            if (i != selectedIndex) {
                canvas.drawText(
                    labels[i].toString(),
                    (edgePadding - shadowPadding + stepWidth / 2 + i * labelSpacing),
                    labelBaselineY.toFloat(), textPaint
                )
            }
        }
        // Draw selected labels
        for (i in 0 until labelCount) {
            if (i == selectedIndex) {
                textPaint.color = selectedLabelColor
                canvas.drawText(
                    labels[i].toString(),
                    (edgePadding - shadowPadding + stepWidth / 2 + i * labelSpacing),
                    labelBaselineY.toFloat(), textPaint
                )
            } else if (i == previousIndex) {
                textPaint.color = previousLabelColor
                canvas.drawText(
                    labels[i].toString(),
                    (edgePadding - shadowPadding + stepWidth / 2 + i * labelSpacing),
                    labelBaselineY.toFloat(), textPaint
                )
            }
        }
        // Drawing needs both bitmaps, which exist only after a layout with positive width and
        // height.
        canvas.drawBitmap(
            trackBitmap!!, (edgePadding - shadowPadding).toFloat(), 0f,
            bitmapPaint
        )
        // Keeps the thumb inside the view when the width shrinks after it was placed.
        if (thumbX > width - stepWidth) {
            thumbX = (width - stepWidth).toFloat()
        }
        // Draw thumb top
        thumbDrawable!!.setBounds(
            thumbX.toInt()+ shadowPadding,  shadowPadding,
            thumbX.toInt() + stepWidth - shadowPadding,
            trackHeight - shadowPadding
        )
        thumbDrawable.draw(canvas)
        // postRotate adds to the matrix's existing rotation, so the angles accumulate and the fan
        // keeps turning across frames.
        rotationMatrix.postRotate(
            rotationAngle.toFloat(), (trackHeight / 2).toFloat(),
            (trackHeight / 2).toFloat()
        )
        canvas.drawBitmap(fanBitmap!!, rotationMatrix, bitmapPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Room for the fan plus one step width per label and one more; a larger available width is
        // capped at this, while a smaller one is used as given.
        val desiredWidth = (edgePadding + stepWidth * (labelCount + 1))
        val width =
            if (measuredWidth > desiredWidth) desiredWidth else measuredWidth
        // Height stacks the track, the shadow inset on both sides and the label text.
        setMeasuredDimension(width, trackHeight + 2 * shadowPadding + textHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        recalculateLayout()
        // Re-runs selection with the new spacing so the thumb animates to where the current step
        // now lies.
        setState(selectedIndex) // Animate new position smoothly!
        invalidate()
        // The helper's item width is the label spacing, so its virtual views follow the same step
        // pitch as the drawing.
        accessHelper.configure(h, labelCount, labelSpacing.toFloat())
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (enabled) {
            val x = event.x
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Stops parents from taking over the drag while the finger is down, and lets
                    // them again on up or cancel.
                    this.parent.requestDisallowInterceptTouchEvent(true)
                    selectFromX(x, true)
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    selectFromX(x, true)
                    return true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    this.parent.requestDisallowInterceptTouchEvent(false)
                    Timber.d(ViewFanSpeed::class.java.simpleName, "Received ${event.action}")
                }
                else -> {
                    Timber.d(ViewFanSpeed::class.java.simpleName, "Received ${event.action}")
                }
            }
        }
        // Moves and downs have already returned true; every other action, and all touches while
        // disabled, go to the text view's handling.
        return super.onTouchEvent(event)
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Clears the selection to -1 and rebuilds layout; callers must call setState afterwards to
     * select a step.
     */
    fun setLabels(labels: Array<CharSequence>) {
        this.labels = labels
        labelCount = labels.size
        // Reset the selection.
        selectedIndex = -1
        oldIndex = -1
        recalculateLayout()
        invalidate()
    }

    fun setOnChangeListener(listener: OnChangeListener?) {
        onChangeListener = listener
    }

    /**
     * Changes both the current animated colour and the target colour used by later animations.
     */
    fun setSelectedLabelColor(color: Int) {
        selectedLabelColor = color
        selectedColor = color
        invalidate()
    }

    /**
     * Turns an index into the x position of its dot centre and selects through selectFromX, so a
     * change animates; without spacing yet, only the index is stored.
     */
    fun setState(index: Int) {
        if (labelSpacing > 0) {
            selectFromX(
                edgePadding + stepWidth / 2 + index * labelSpacing,
                false
            )
        }
        // Stored even when selectFromX returned early or clamped, so the index passed in always
        // wins.
        selectedIndex = index
        accessHelper.setSelectedIndex(selectedIndex)
    }

    interface OnChangeListener {
        /**
         * @param index selected index
         */
        fun onSelected(index: Int)
    }

    /**
     * Screen reader support. The labels are drawn on a canvas, so each one is
     * exposed as a virtual view whose bounds are derived from the label spacing
     * and the height of the widget.
     */
    private class SpeedAccessHelper(host: View) :
        ExploreByTouchHelper(host) {
        /**
         * Filled by configure from the host's size and spacing; all zero until the first size
         * change.
         */
        private var height = 0
        private var itemCount = 0
        private var itemWidth = 0f
        private var selectedIndex = 0
        /**
         * Hit testing matches the bounds given in onPopulateNodeForVirtualView: each view starts
         * half an item right of its slot, and x outside every view hits none.
         */
        override fun getVirtualViewAt(x: Float, y: Float): Int {
            // Example with itemWidth 100: x 120 gives id 0 and x 260 gives id 2, while x below 50
            // hits nothing; y is not checked.
            val id = ((x - itemWidth / 2) / itemWidth).toInt()
            Timber.d("getVirtualViewAt %s", id)
            return if (x < itemWidth / 2 || id >= itemCount) INVALID_ID else id
        }

        override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            for (i in 0 until itemCount) {
                virtualViewIds.add(i)
            }
        }

        /**
         * Provides the screen reader data for each virtual view and marks the
         * one at the selected position as selected.
         */
        override fun onPopulateNodeForVirtualView(
                virtualViewId: Int,
                node: AccessibilityNodeInfoCompat
        ) {
            Timber.d("onPopulateNodeForVirtualView %s", virtualViewId)
            // Descriptions are fixed by id and don't read the host's labels; ids past 3 get the
            // fallback text.
            when (virtualViewId) {
                0 -> {
                    node.setContentDescription("Fan speed low")
                }
                1 -> {
                    node.setContentDescription("Fan speed medium")
                }
                2 -> {
                    node.setContentDescription("Fan speed high")
                }
                3 -> {
                    node.setContentDescription("Fan speed auto")
                }
                else -> {
                    node.setContentDescription("Sorry there's an error")
                }
            }
            // Each view spans one item width starting half an item in from its slot, matching the
            // hit test above.
            val rect = Rect(
                itemWidth.toInt() * virtualViewId + itemWidth.toInt() / 2,
                0,
                itemWidth.toInt() * virtualViewId + itemWidth.toInt() / 2 + itemWidth.toInt(),
                height
            )
            node.setBoundsInParent(rect)
            // Add the click action.
            node.addAction(16)

            // Set selected if this view corresponds to selected position.
            node.setSelected(selectedIndex == virtualViewId)
        }

        override fun onPerformActionForVirtualView(
                virtualViewId: Int, action: Int,
                arguments: Bundle?
        ): Boolean {
            Timber.d("onPopulateNodeForVirtualView %s", virtualViewId)
            // Every action is reported as not handled.
            return false
        }

        fun configure(height: Int, labelCount: Int, labelSpacing: Float) {
            itemCount = labelCount
            itemWidth = labelSpacing
            this.height = height
        }

        fun setSelectedIndex(selectedIndex: Int) {
            this.selectedIndex = selectedIndex
        }
    }
}
