package com.renrilin.advantage.scenes

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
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
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.renrilin.advantage.myair5.R
import kotlin.jvm.JvmOverloads
import kotlin.math.abs
import timber.log.Timber

/**
 * A fan speed slider.
 * The view displays the labels at equal spacing and has a sliding thumb that can only settle
 * on the points below the labels. The thumb is animated between the points.
 */
class ViewFanSpeedInEditScene @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Sizes of the thumb, derived from the thumb slider width attribute.
     */
    private var thumbSize = 0
    /**
     * Derived from thumbSize: with thumbSize 10, thumbSpacing is 15, thumbDiameter 10 and
     * thumbOffset 5.
     */
    private var thumbSpacing = 0
    private var thumbDiameter = 0
    private var thumbOffset = 0
    private val arcPaint: Paint

    /**
     * Distance between center of all the points, where the switch can be stood.
     */
    private var stepWidth = 0f

    /**
     * Draw the background labels of the slider, calculated at the time of setting the labels.
     */
    private var trackBitmap: Bitmap? = null

    /**
     * Draw the thumb shape.
     */
    private var thumbBitmap: Bitmap? = null
    private val thumbDrawable: Drawable? =
        ResourcesCompat.getDrawable(resources, R.drawable.seekbar_thumb, null)

    /**
     * thumbX is the X coordinate of where the thumb should be on the screen.
     */
    private var thumbX = 0f

    /**
     * Handle the painting of all the elements.
     */
    private val trackPaint: Paint
    private val textPaint: Paint
    private val thumbPath: Path

    /**
     * Labels on the side of the slider.
     */
    private var labels = arrayOf<CharSequence>("")
    private val textBounds: Rect = Rect()

    /**
     * The height of the type.
     */
    private val textHeight: Int

    /**
     * Number of labels. Helps to find out if the switch is on the last switch point.
     */
    var mNumberOfLabels: Int = 0

    /**
     * Used to avoid duplicate listener callbacks
     */
    private var notifiedIndex = -1

    /**
     * ValueAnimator to animate positions between two points.
     */
    private val thumbAnimator: ValueAnimator

    /**
     * Callback listener
     */
    private var onChangeListener: OnLabelChangeListener? = null

    /**
     * Selected text color that can be configured programmatically.
     */
    private var selectedTextColor = 0
    private var defaultTextColor = 0
    private var selectedColor = 0
    private var previousColor = 0
    private val argbEvaluator: ArgbEvaluator

    private var labelBaselineY = 0
    private val trackRectF: RectF
    private val thumbOvalRectF: RectF
    private val shadowPadding: Int

    /**
     * Holds last fraction of animation to calculate rotation speed of shape.
     */
    private var lastFraction = 0f
    /**
     * Per-frame increment in degrees; onDraw applies it with preRotate on drawMatrix, so the turns
     * add up across frames.
     */
    private var rotationAngle = 0

    /**
     * Own flag because setEnabled is overridden without calling super; only onTouchEvent reads it.
     */
    private var enabled = true

    private var trackDotSize = 0
    /**
     * -1 after setLabels until setState or a touch; onDraw then gives every label the default
     * colour.
     */
    private var selectedIndex = 0
    /**
     * Label selected before the last move; onDraw fades it out with previousColor.
     */
    private var previousIndex = -1
    private var pendingIndex = -1
    private var thumbVisible = true

    /**
     * Reads the attributes and sets up the paints.
     *
     * @param context Context
     * @param attrs   Attribute set which holds the attributes to be loaded.
     */
    init {
        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        trackPaint.style = Paint.Style.FILL

        /** Filter bitmaps drawn with this paint.  */
        trackPaint.flags = Paint.FILTER_BITMAP_FLAG
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = 20f
        textPaint.textAlign = Paint.Align.CENTER
        arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        arcPaint.style = Paint.Style.FILL
        arcPaint.strokeCap = Paint.Cap.ROUND
        arcPaint.color = Color.rgb(143, 143, 143)
        val array: TypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.ViewFanSpeed, 0, 0)
        val selectedTextAppearance: Int
        val textAppearance: Int
        var textSize: Float
        try {
            // Indexes into R.styleable.ViewFanSpeed: 0 labels, 1 text size, 2 selected
            // text appearance, 3 text appearance, 4 thumb size (default 10 px).
            thumbSize = array.getDimensionPixelSize(4, 10)
            thumbSpacing = thumbSize * 3 / 2
            thumbDiameter = thumbSize
            thumbOffset = thumbDiameter / 2
            val labelsArray: Array<CharSequence>? = array.getTextArray(0)
            if (labelsArray == null) {
                // Width is still 0 here, so updateLayout only sets the baseline; step width and
                // bitmaps are built later in onSizeChanged.
                setLabels(arrayOf("low", "medium", "high"))
            } else {
                setLabels(labelsArray)
            }
            selectedTextAppearance = array.getResourceId(2, -1)
            textAppearance = array.getResourceId(3, -1)
            textSize = array.getDimensionPixelSize(1, 20).toFloat()
        } finally {
            array.recycle()
        }

        /** Height of the label text, measured once.  */
        textPaint.textSize = textSize
        // Measures all labels joined into one string so the height covers the tallest glyph of any
        // label, e.g. "lowmediumhigh" for the defaults. Measured once; later setLabels calls do
        // not change textHeight.
        val textLength = StringBuilder()
        for (text in labels) {
            textLength.append(text)
        }
        textPaint.getTextBounds(textLength.toString(), 0, textLength.length, textBounds)
        textHeight = textBounds.height()

        /** Set the attributes for selected and un-selected text.  */
        val selectedTextAttributes: TypedArray = context.theme.obtainStyledAttributes(
            selectedTextAppearance, intArrayOf(
                android.R.attr.textColor,
                android.R.attr.textStyle
            )
        )
        try {
            selectedTextColor = selectedTextAttributes.getColor(0, Color.BLACK)
        } finally {
            selectedTextAttributes.recycle()
        }
        val textAttributes: TypedArray = context.theme.obtainStyledAttributes(
            textAppearance, intArrayOf(
                android.R.attr.textColor,
                android.R.attr.textStyle
            )
        )
        try {
            defaultTextColor = textAttributes.getColor(0, Color.GRAY)
        } finally {
            textAttributes.recycle()
        }
        trackRectF = RectF()
        thumbOvalRectF = RectF()
        argbEvaluator = ArgbEvaluator()
        thumbPath = Path()

        /** Half of the button shadow padding.  */
        shadowPadding = Math.round(resources.getDimension(R.dimen.button_shadow_padding) / 2)
        /** Animation to move the switch between point.  */
        thumbAnimator = ValueAnimator()
    }

    /**
     * Recalculates the step width and the bitmaps once the view has a size.
     */
    private fun updateLayout() {
        if (width > 0 && height > 0) {
            // Example: width 200, thumbSize 10 (spacing 15, diameter 10, offset 5) and
            // shadowPadding 2 give 172 px, and three labels give a stepWidth of 86.
            stepWidth =
                (width - thumbSpacing - thumbDiameter - thumbOffset + shadowPadding).toFloat()
            // With one label or none the whole span stays as the step width, which also avoids
            // dividing by zero.
            if (mNumberOfLabels > 1) {
                stepWidth /= (mNumberOfLabels - 1).toFloat()
            }
            buildTrackBitmap()
            buildThumbBitmap()
        }
        // Runs even before layout so the baseline always follows the current height.
        labelBaselineY = height - textHeight / 2
    }

    /**
     * Finds the distance between two points.
     *
     * @param from start
     * @param to   final
     * @return The distance between two points.
     */
    private fun distance(from: Float, to: Float): Int {
        // Absolute difference, truncated toward zero.
        return if (from > to) {
            (from - to).toInt()
        } else (to - from).toInt()
    }

    /**
     * Draw dots on which the thumb stands.
     * Draw a Line for the thumb to slide on.
     */
    private fun buildTrackBitmap() {
        if (trackBitmap != null) {
            trackBitmap?.recycle()
        }
        // Bitmap.createBitmap throws unless the view is wider than thumbDiameter + thumbOffset.
        trackBitmap =
            Bitmap.createBitmap(
                width - thumbDiameter - thumbOffset, thumbSize,
                Bitmap.Config.ARGB_8888
            )
        val canvas = Canvas(trackBitmap!!)
        // Dot size is three quarters of thumbSize unless the track is narrower than a quarter of
        // thumbSize; thumbSize 40 gives 30.
        trackDotSize =
            if (thumbSize < trackBitmap!!.width * 4) thumbSize * 3 / 4 else trackBitmap!!.width / 4
        // With thumbSize 40 and trackDotSize 30: scaledDotThickness 15, borderThickness 3, offset
        // 6, strokeWidth 3, padding 6 and sliderTrackTop 5.
        val scaledDotThickness = Math.round(trackDotSize * 0.5f)
        val borderThickness = scaledDotThickness / 5
        val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        trackPaint.style = Paint.Style.FILL
        trackPaint.strokeCap = Paint.Cap.ROUND
        trackPaint.color = Color.WHITE
        val offset = borderThickness * 2
        val strokeWidth = scaledDotThickness - (borderThickness * 4)
        val padding = trackDotSize / 5
        val sliderTrackTop = (thumbSize - trackDotSize) / 2

        /** Draw the dots for the switch to settle on  */
        val sectionWhiteGradient = LinearGradient(
            offset.toFloat(), offset.toFloat(), offset.toFloat(),
            (trackDotSize - offset).toFloat(), Color.rgb(255, 255, 255), Color.rgb(255, 255, 255),
            Shader.TileMode.CLAMP
        )
        // First pass draws the white outer dots; the line and the gray centres are drawn over
        // them.
        for (i in 0 until mNumberOfLabels) {
            drawDot(
                canvas,
                trackPaint,
                Math.round((thumbSpacing / 2) + stepWidth * i),
                sliderTrackTop,
                offset,
                sectionWhiteGradient
            )
        }
        // The shader set by the last drawDot stays on this paint, so the line is drawn with the
        // white gradient.
        trackPaint.strokeWidth = strokeWidth.toFloat()
        val sliderTrackYCenter = sliderTrackTop + trackDotSize / 2

        /** Draw the line track of the slider  */
        canvas.drawLine(
            (thumbSpacing / 2).toFloat(), sliderTrackYCenter.toFloat(),
            (trackBitmap!!.width - thumbSpacing / 2).toFloat(), sliderTrackYCenter.toFloat(), trackPaint
        )
        // Inner inset: (30 - 6) / 2 = 12, so each gray dot is 6 px across inside an 18 px white
        // one.
        val paddingInsideGradient = (trackDotSize - padding) / 2
        val sectionMainGradient = LinearGradient(
            paddingInsideGradient.toFloat(), paddingInsideGradient.toFloat(),
            paddingInsideGradient.toFloat(), (trackDotSize - paddingInsideGradient).toFloat(),
            Color.rgb(143, 143, 143), Color.rgb(143, 143, 143), Shader.TileMode.CLAMP
        )
        // Drawn last so the gray centres cover the line.
        for (i in 0 until mNumberOfLabels) {
            drawDot(
                canvas,
                trackPaint,
                Math.round((thumbSpacing / 2) + stepWidth * i),
                sliderTrackTop,
                paddingInsideGradient,
                sectionMainGradient
            )
        }
    }

    /**
     * Draw dots on which the thumb stand.
     *
     * @param canvas     Canvas
     * @param trackPaint Paint of the canvas
     * @param dotStartX  X coordinate of the center of the dot.
     * @param startY     Top inset of the dot.
     */
    private fun drawDot(
        canvas: Canvas,
        trackPaint: Paint,
        dotStartX: Int,
        startY: Int,
        padding: Int,
        dotArcGradient: LinearGradient
    ) {
        val rectLeft = dotStartX - trackDotSize / 2

        /** Set up the background section  */
        trackPaint.shader = dotArcGradient
        // Index-set form of RectF.set(left, top, right, bottom).
        trackRectF[(rectLeft + padding).toFloat(), (startY + padding).toFloat(), (rectLeft + trackDotSize - padding).toFloat()] =
            (startY + trackDotSize - padding).toFloat()
        // A full 360-degree sweep with a fill paint draws a solid circle.
        canvas.drawArc(trackRectF, 0f, 360f, false, trackPaint)
    }

    /**
     * Draws the fan shape of the thumb: four blades rotated around the centre and a small
     * circle in the middle.
     */
    private fun buildThumbBitmap() {
        if (thumbBitmap != null) {
            thumbBitmap?.recycle()
        }
        thumbBitmap =
            Bitmap.createBitmap(
                thumbDiameter, thumbDiameter,
                Bitmap.Config.ARGB_8888
            )
        val canvas = Canvas(thumbBitmap!!)
        // With thumbDiameter 40: padding 8, centre 20, and the blade points scale from the 32 px
        // inner span.
        val padding = thumbDiameter / 5
        val center = thumbDiameter / 2

        val startX = center.toFloat()
        val startY = center.toFloat()
        val startArcRightX = Math.round((thumbDiameter - padding) * 0.95f).toFloat()
        val startArcRightY = Math.round((thumbDiameter - padding) * 0.1f).toFloat()
        val startArcRightMidX = ((thumbDiameter - padding) * 3 / 4).toFloat()
        val startArcRightMidY = ((thumbDiameter - padding) * 5 / 8).toFloat()
        val startArcLeftX =
            Math.round((thumbDiameter - padding) * 0.975f).toFloat()
        val startArcLeftY =
            Math.round((thumbDiameter - padding) * 0.85f).toFloat()
        val startArcLeftMidX = Math.round((thumbDiameter - padding) * 0.65f).toFloat()
        val startArcLeftMidY = Math.round((thumbDiameter - padding) * 0.5f).toFloat()
        val endX = (thumbDiameter - padding).toFloat()
        val endY = center.toFloat()
        val circleCenterX = center
        val circleCenterY = center
        // start point

        thumbPath.moveTo(startX, startY) //start
        // shape all of the edges
        thumbPath.quadTo(startArcRightX, startArcRightY, endX, endY) //arc right
        thumbPath.quadTo(startArcLeftX, startArcLeftY, startArcRightMidX, startArcRightMidY) //arc right
        thumbPath.quadTo(startArcLeftMidX, startArcLeftMidY, startX, startY)
        canvas.drawPath(thumbPath, arcPaint)
        // Draw 90" rotated
        canvas.rotate(90f, circleCenterX.toFloat(), circleCenterY.toFloat())
        thumbPath.moveTo(startX, startY) //start
        // shape all of the edges
        thumbPath.quadTo(startArcRightX, startArcRightY, endX, endY) //arc right
        thumbPath.quadTo(startArcLeftX, startArcLeftY, startArcRightMidX, startArcRightMidY) //arc right
        thumbPath.quadTo(startArcLeftMidX, startArcLeftMidY, startX, startY)
        canvas.drawPath(thumbPath, arcPaint)
        // Draw 180" rotated
        canvas.rotate(90f, circleCenterX.toFloat(), circleCenterY.toFloat())
        thumbPath.moveTo(startX, startY) //start
        // shape all of the edges
        thumbPath.quadTo(startArcRightX, startArcRightY, endX, endY) //arc right
        thumbPath.quadTo(startArcLeftX, startArcLeftY, startArcRightMidX, startArcRightMidY) //arc right
        thumbPath.quadTo(startArcLeftMidX, startArcLeftMidY, startX, startY)
        canvas.drawPath(thumbPath, arcPaint)
        // Draw 270" rotated
        canvas.rotate(90f, circleCenterX.toFloat(), circleCenterY.toFloat())
        thumbPath.moveTo(startX, startY) //start
        // shape all of the edges
        thumbPath.quadTo(startArcRightX, startArcRightY, endX, endY) //arc right
        thumbPath.quadTo(startArcLeftX, startArcLeftY, startArcRightMidX, startArcRightMidY) //arc right
        thumbPath.quadTo(startArcLeftMidX, startArcLeftMidY, startX, startY)
        canvas.drawPath(thumbPath, arcPaint)
        // Hub radius is thumbDiameter / 14 in whole pixels, e.g. 2 for a 40 px thumb.
        val circleRadius = thumbDiameter / 14
        val circleCenter = thumbDiameter / 2
        thumbOvalRectF[(circleCenter - circleRadius).toFloat(), (circleCenter - circleRadius).toFloat(), (circleCenter + circleRadius).toFloat()] =
            (circleCenter + circleRadius).toFloat()
        canvas.drawArc(
            thumbOvalRectF, 0f, 360f,
            true, arcPaint
        )
    }

    /**
     * Move the thumb at a defined point on the view.
     * Calculate the selected point.
     * Calculate the range and ValueAnimator.
     * Notify the listener for a change.
     *
     * @param x - X coordinate where thumb should be moved.
     * @param notifyListener True if the listener should be notified about the change, false otherwise.
     */
    private fun moveThumbTo(x: Float, notifyListener: Boolean) {
        val startOffSet = thumbSpacing / 2
        val options = mNumberOfLabels
        // No labels means no point to snap to.
        if (options == 0) return
        // Touches left of thumbDiameter are ignored and keep the current selection.
        if (x - thumbDiameter < 0) {
            return
        }
        val selectedIndexDetectedValue = selectedIndex
        // pendingIndex keeps the old selection to detect a change and to feed previousIndex.
        pendingIndex = selectedIndex
        // Adding half a step before truncating snaps to the nearest point. Example: stepWidth 86,
        // thumbDiameter 10, start offset 7, x 100 gives (100 - 10 - 7 + 43) / 86 = 1.46, index 1.
        selectedIndex = ((x - thumbDiameter - startOffSet + stepWidth / 2) / stepWidth).toInt()
        if (selectedIndex > options - 1) {
            selectedIndex = options - 1
        } else if (selectedIndex < 0) {
            selectedIndex = 0
        }
        // Rest X of point i is markX + stepWidth * i, the same origin onDraw uses for the track
        // bitmap.
        val markX = (thumbDiameter - shadowPadding)

        /* move thumb to new position if it has changed */
        val selectedPointX = stepWidth * selectedIndex + markX
        /* check if selected point has changed and the animator is running */if (selectedIndexDetectedValue == selectedIndex && thumbAnimator.isRunning) return
            /* Play a sound effect if clicked */if (pendingIndex != selectedIndex && notifyListener) playSoundEffect(
            0
        )
        // Set before the animator starts; the update listener scales the rotation by previousIndex
        // - selectedIndex.
        previousIndex = pendingIndex
        // Before layout the thumb is not animated, but the index still changes and the listener is
        // still notified.
        if (width > 0) {
            thumbAnimator.cancel()
            thumbAnimator.setFloatValues(thumbX, selectedPointX)
            // 2 ms per pixel travelled: an 86 px step takes 172 ms.
            thumbAnimator.duration = distance(thumbX, selectedPointX) * 2L
            // Only one update listener is kept across repeated moves.
            thumbAnimator.removeAllUpdateListeners()
            thumbAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                thumbX = animation.animatedValue as Float
                // The increment drops to 0 on the final frame so the fan stops turning.
                rotationAngle = if (animation.animatedFraction == 1f) {
                    0
                } else {
                    val rotationDifference = lastFraction - animation.animatedFraction
                    /* Create a rotation with range of -180f to 180f */
                    val differenceIndex = previousIndex - selectedIndex
                    lastFraction = animation.animatedFraction
                    // Fraction change times 180, scaled by the number of steps crossed: a 0.1 jump
                    // across two steps gives 36 degrees.
                    abs(Math.round(rotationDifference * 180f) * differenceIndex)
                }
                // The new label fades from the default to the selected colour while the old one
                // fades the other way.
                selectedColor = argbEvaluator.evaluate(
                    animation.animatedFraction, defaultTextColor, selectedTextColor
                ) as Int
                previousColor = argbEvaluator.evaluate(
                    animation.animatedFraction, selectedTextColor, defaultTextColor
                ) as Int
                invalidate()
            })
            thumbAnimator.start()
        }

        /* notify any change in listener with new selected point */if (notifyListener && onChangeListener != null && notifiedIndex != selectedIndex) {
            // Repeated moves within the same step notify only once.
            notifiedIndex = selectedIndex
            onChangeListener!!.onLabelSelected(selectedIndex)
        }
    }

    /**
     * Callback when requested to redraw the view.
     * Draw the background bitmap.
     * Draw the thumb as round drawable.
     * Draw the thumb shape as bitmap.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        /* draws the labels */
        textPaint.color = defaultTextColor
        // Unselected labels are drawn first; the selected and previous labels are then drawn over
        // them in their animated colours.
        for (i in 0 until mNumberOfLabels) {
            if (i != selectedIndex) {
                canvas.drawText(
                    labels[i].toString(), thumbDiameter - shadowPadding +
                            thumbSpacing / 2 + stepWidth * i,
                    labelBaselineY.toFloat(), textPaint
                )
            }
        }
        for (i in 0 until mNumberOfLabels) {
            if (i == selectedIndex) {
                textPaint.color = selectedColor
                canvas.drawText(
                    labels[i].toString(), thumbDiameter - shadowPadding +
                            thumbSpacing / 2 + stepWidth * i,
                    labelBaselineY.toFloat(), textPaint
                )
            } else if (i == previousIndex) {
                textPaint.color = previousColor
                canvas.drawText(
                    labels[i].toString(), thumbDiameter - shadowPadding +
                            thumbSpacing / 2 + stepWidth * i,
                    labelBaselineY.toFloat(), textPaint
                )
            }
        }

        /* draw the background */
        canvas.drawBitmap(
            trackBitmap!!,
            (thumbDiameter - shadowPadding).toFloat(),
            textHeight.toFloat(),
            trackPaint
        )
        // Keeps the thumb from being drawn past the right edge.
        if (thumbX > width - thumbSpacing) {
            thumbX = (width - thumbSpacing).toFloat()
        }

        /* draw the thumb at its new position */if (thumbVisible) {
            // Bounds span thumbSpacing wide and thumbSize tall, inset by shadowPadding, below the
            // label row.
            thumbDrawable!!.setBounds(
                thumbX.toInt() + shadowPadding, shadowPadding + textHeight,
                thumbX.toInt() + thumbSpacing - shadowPadding, thumbSize + textHeight - shadowPadding
            )
            thumbDrawable!!.draw(canvas)
        }

        /* draw the thumb shape */if (drawMatrix == null) {
            // Created once and only translated below the labels; later frames keep adding
            // rotations, so the fan keeps its angle between animations.
            drawMatrix = Matrix()
            drawMatrix!!.setTranslate(0f, textHeight.toFloat())
        }
        // Pivot at thumbSize / 2, the centre of the fan bitmap, since thumbDiameter equals
        // thumbSize.
        drawMatrix!!.preRotate(
            rotationAngle.toFloat(), (thumbSize / 2).toFloat(), (thumbSize / 2).toFloat()
        )
        canvas.drawBitmap(thumbBitmap!!, drawMatrix!!, trackPaint)
    }

    private var drawMatrix: Matrix? = null

    /**
     * Calculate the height and width of the view.
     * A width larger than needed for all the labels is reduced to the needed width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        var finalWidth = measuredWidth
        // Caps width to what the labels need: thumbSpacing 15, thumbDiameter 10 and three labels
        // cap anything above 70 down to 75 (thumbOffset included).
        if (measuredWidth > thumbSpacing * (mNumberOfLabels + 1) + thumbDiameter) {
            finalWidth = thumbOffset + (thumbDiameter + thumbSpacing * (mNumberOfLabels + 1))
        }
        // Height ignores heightMeasureSpec: thumb plus shadow padding on both sides plus room for
        // two text heights.
        setMeasuredDimension(
            finalWidth, thumbSize + shadowPadding * 2 + (textHeight * 2)
        )
    }

    /**
     * Update the layout if the height or width changes due to screen rotation of layout change.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Sizes are rebuilt first so setState places the thumb with the new stepWidth.
        updateLayout()
        setState(selectedIndex)
        invalidate()
    }

    /**
     * Callback when the switch is touched.
     * The parent is requested to not intercept the event.
     *
     * @param event - The motion event being tracked.
     * @return True if the event was handled/consumed, otherwise false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While disabled, every touch is consumed and nothing moves.
        if (!enabled) {
            return true
        }
        val x = event.x
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                /* Disallow the parent touch interception. */
                parent.requestDisallowInterceptTouchEvent(true)
                // Jumps to the nearest point on the first touch and claims the rest of the
                // gesture.
                moveThumbTo(x, true)
                return true
            }

            MotionEvent.
            ACTION_UP, MotionEvent.
            ACTION_CANCEL -> {
                // Hands touch interception back to the parent once the gesture ends.
                parent.requestDisallowInterceptTouchEvent(false)
                Timber.d(this.javaClass.simpleName, "Received " + event.action)
            }

            MotionEvent.ACTION_MOVE -> {
                /* Move the thumb along with touch. */
                moveThumbTo(x, true)
                return true
            }
            else -> Timber.d(this.javaClass.simpleName, "Received " + event.action)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Set enable and disable state of the view.
     */
    override fun setEnabled(enabled: Boolean) {
        // Does not call super, so the View's own enabled state stays unchanged.
        this.enabled = enabled
    }

    /**
     * Set label names in sequence.
     *
     * @param labels Labels are the text values on each dot of the slider.
     */
    fun setLabels(labels: Array<CharSequence>) {
        this.labels = labels
        mNumberOfLabels = labels.size
        // Clears the selection; the thumb does not move until setState or a touch.
        selectedIndex = -1
        pendingIndex = -1
        updateLayout()
        invalidate()
    }

    /**
     * Set/change the color for the selected label, while changing the state.
     *
     * @param color color to be applied to the selected label.
     */
    fun setSelectedLabelColor(color: Int) {
        // Also updates selectedTextColor so the next animation fades toward the new colour.
        selectedColor = color
        selectedTextColor = selectedColor
        invalidate()
    }

    /**
     * Listener for the callback when the selected label changes.
     *
     * @param onChangeListener Callback for the listener.
     */
    fun setOnChangeListener(onChangeListener: OnLabelChangeListener?) {
        this.onChangeListener = onChangeListener
    }

    /**
     * Set the state of the switch.
     * @param index  state of the switch
     */
    fun setState(index: Int) {
        /** only move the thumb once the step width is known  */
        if (stepWidth > 0) moveThumbTo(
            thumbDiameter + thumbSpacing / 2 + stepWidth * index,
            false
        )
        // Stored even while stepWidth is 0, so onSizeChanged can place the thumb once the view has
        // a size; moves made here play no sound and do not notify.
        selectedIndex = index
        notifiedIndex = index
    }

    /**
     * Set the visibility of thumb without removing it.
     * @param visible thumb visibility
     */
    fun setThumbVisible(visible: Boolean) {
        // Hides only the round drawable; the fan bitmap is still drawn.
        thumbVisible = visible
        updateLayout()
        invalidate()
    }

    /**
     * OnLabelChangeListener is a listener class for handing callbacks.
     */
    interface OnLabelChangeListener {
        /**
         * Callback when the label state of the switch is changed
         *
         * @param index The label state that is selected
         */
        fun onLabelSelected(index: Int)
    }
}
