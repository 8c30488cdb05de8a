/*
 * Draws and animates a two-state switch: a gradient-filled sliding shape clipped to a rounded
 * outline and labelled "ON" or "OFF". onSizeChanged must run before onDraw, because it allocates
 * the three bitmaps, sets the gradient, computes thumbTravel and thumbHalfHeight and picks a text
 * size. It then places the thumb for the current state. The only animated value is thumbOffset,
 * which moves between padding (off) and thumbTravel minus padding (on), and every frame rebuilds
 * the shape from it. Lifting a finger flips the state and notifies the listener; setChecked moves
 * the thumb without notifying.
 */
package com.renrilin.advantage.aircon

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.renrilin.advantage.myair5.R
import timber.log.Timber

class ToggleSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: ToggleSwitchView?, isChecked: Boolean)
    }

    companion object {
        /**
         * onSizeChanged grows the text size until the height of "ON" exceeds this share of the
         * view height.
         */
        private const val TEXT_HEIGHT_RATIO = 0.24f
        /**
         * Share of thumbTravel and thumbOffset used as a vertical inset, which slants the top and
         * bottom edges of the sliding shape.
         */
        private const val SHADOW_RATIO = .1f
    }

    private val animator: ValueAnimator
    private var checked: Boolean
    /**
     * The width that onSizeChanged subtracts from the view width for the shape's right edge; half
     * of it is the threshold between the "OFF" and "ON" labels.
     */
    private var thumbTravel: Float
    private var thumbHalfHeight: Float = 0.toFloat()
    private var padding: Float = 0.toFloat()
    private var thumbOffset: Float = 0.toFloat()
    /**
     * The gradient shape is drawn into this bitmap, masked by thumbBitmap into compositeBitmap,
     * and the result is drawn to the screen.
     */
    private var backgroundBitmap: Bitmap? = null
    private var backgroundCanvas: Canvas? = null
    private var thumbBitmap: Bitmap? = null
    private var compositeBitmap: Bitmap? = null
    private var compositeCanvas: Canvas? = null
    private val thumbRect: RectF
    private val thumbPath: Path
    private val fillPaint: Paint
    private val textPaint: TextPaint
    private val thumbPaint: Paint
    private val textBounds: Rect
    private val maskPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * DST_IN keeps the shape's pixels only where the rounded mask in thumbBitmap is opaque.
     */
    private val maskXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private val offDrawable: Drawable?
    private val onDrawable: Drawable?
    private var listener: OnCheckedChangeListener? = null


    init {
        checked = false
        val strokeThickness = resources.getDimension(R.dimen.button_stroke)
        val paddingShadow = resources.getDimension(R.dimen.button_shadow_padding)
        // The inset of both thumb rest positions and of the mask outline.
        padding = strokeThickness + paddingShadow
        thumbTravel = 0f
        thumbOffset = 0f
        thumbBitmap = null
        backgroundBitmap = null
        compositeBitmap = null
        backgroundCanvas = null
        compositeCanvas = null
        animator = ValueAnimator()
        thumbRect = RectF()
        thumbPath = Path()
        fillPaint = Paint()
        textPaint = TextPaint()
        thumbPaint = Paint()
        textBounds = Rect()

        // Both come from the same shape resource: onDrawable is drawn as the frame, and
        // offDrawable is drawn only once into the mask bitmap.
        onDrawable = ResourcesCompat.getDrawable(resources,
                R.drawable.round_button_shape, null)
        offDrawable = ResourcesCompat.getDrawable(resources,
                R.drawable.round_button_shape, null)
        val cornerRadius = resources.getDimension(R.dimen.button_round_radius)
        fillPaint.setStrokeJoin(Paint.Join.ROUND)
        fillPaint.setStrokeCap(Paint.Cap.ROUND)
        fillPaint.setPathEffect(CornerPathEffect(cornerRadius))
        fillPaint.setAntiAlias(true)

        val params = intArrayOf(android.R.attr.textColor, android.R.attr.textStyle)
        val ta = context.theme.obtainStyledAttributes(R.style.ButtonSmallText, params)
        // The text colour comes from the ButtonSmallText style, falling back to black, and the
        // attribute array is recycled even if reading fails.
        val textColor = try {
            ta.getColor(0, Color.BLACK)
        } finally {
            ta.recycle()
        }
        textPaint.setColor(textColor)
        textPaint.setTextAlign(Paint.Align.CENTER)
        textPaint.setAntiAlias(true)

        thumbPaint.setColor(Color.RED)
        thumbPaint.setAntiAlias(true)

        // The off rest position, used until the first layout.
        thumbOffset = padding
    }

    private fun animateThumb(notify: Boolean) {
        // Cancelling and then starting from the current thumbOffset lets a toggle during a running
        // animation reverse from wherever the thumb is.
        animator.cancel()
        if (checked) {
            animator.setFloatValues(thumbOffset, thumbTravel - padding)
        } else {
            animator.setFloatValues(thumbOffset, padding)
        }
        animator.duration = 150
        animator.startDelay = 0
        // A null interpolator makes ValueAnimator run linearly.
        animator.interpolator = null
        // Clears the listener from the previous run, so each frame is applied once.
        animator.removeAllUpdateListeners()
        animator.addUpdateListener({ animation ->
            val offset = animation.animatedValue as Float
            thumbOffset = offset
            invalidate()
        })
        animator.start()

        // The listener fires right after start, before the thumb reaches its end.
        if (notify && listener != null) {
            listener!!.onCheckedChanged(this, checked)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The !! operators throw if onSizeChanged has not yet created the bitmaps.
        val width = backgroundBitmap!!.width.toFloat()
        val height = backgroundBitmap!!.height.toFloat()
        var paddingShadow = thumbOffset * SHADOW_RATIO

        onDrawable!!.draw(canvas)

        // path 2 with bevel
        thumbPath.rewind()
        // With thumbTravel 42 and padding 6, when off (offset 6) the left edge starts 0.6 below
        // padding and the right edge 3.6 below; when on (offset 36) these swap.
        thumbPath.moveTo(width - thumbTravel + thumbOffset, padding + thumbTravel * SHADOW_RATIO - paddingShadow)
        thumbPath.lineTo(width - thumbTravel + thumbOffset, height - padding - thumbTravel * SHADOW_RATIO + paddingShadow)
        thumbPath.lineTo(thumbOffset, height - padding - paddingShadow)
        thumbPath.lineTo(thumbOffset, padding + paddingShadow)
        thumbPath.close()

        // The shape is redrawn from a cleared bitmap each frame, then masked into the cleared
        // composite.
        backgroundBitmap!!.eraseColor(0)
        backgroundCanvas!!.drawPath(thumbPath, fillPaint)

        compositeBitmap!!.eraseColor(0)
        maskPaint.xfermode = maskXfermode
        compositeCanvas!!.drawBitmap(backgroundBitmap!!, 0f, 0f, null)
        compositeCanvas!!.drawBitmap(thumbBitmap!!, 0f, 0f, maskPaint)
        maskPaint.xfermode = null

        canvas.drawBitmap(compositeBitmap!!, 0f, 0f, fillPaint)

        // detail view inside.
        val outLine = (thumbOffset - padding) / 2
        // The inner circle appears only once the thumb is more than 2 px past its off position. At
        // offset 36 with padding 6, outLine is 15, so the oval spans x 13.5 to 28.5 and is
        // thumbHalfHeight tall.
        if (outLine > 1f) {
            thumbRect.set(padding + outLine / 2f, (height - thumbHalfHeight) / 2f, padding + outLine * 3 / 2f, (height + thumbHalfHeight) / 2f)
            canvas.drawArc(thumbRect, 0f, 360f, true, thumbPaint)
        }

        // Centres the label on the sliding shape: with width 120 and thumbTravel 42, the shape
        // spans 6 to 84 when off and the text x is 6 + 39 = 45.
        val textOffset = (canvas.width - thumbTravel) / 2
        val textHeightOffset = (textPaint.descent() + textPaint.ascent()) / 2
        // The label switches at half of thumbTravel, e.g. at an offset above 21 for 42.
        if (thumbOffset > thumbTravel / 2) {
            canvas.drawText("ON", thumbOffset + textOffset, canvas.height / 2 - textHeightOffset, textPaint)
        } else {
            canvas.drawText("OFF", thumbOffset + textOffset, canvas.height / 2 - textHeightOffset, textPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var width: Int
        var height: Int
        when (widthMode) {
            // Caps the width at 4/3 of the height, e.g. an exact width of 400 with a height size
            // of 150 becomes 200.
            MeasureSpec.EXACTLY -> {
                width = widthSize
                // keep a 4:3 aspect ratio within the available height
                val scaledWidth = heightSize * 4 / 3
                if (scaledWidth < width) {
                    width = scaledWidth
                }
            }
            // Without an exact width the view is at most 100 px wide.
            MeasureSpec.AT_MOST -> width = Math.min(100, widthSize)
            MeasureSpec.UNSPECIFIED -> width = 100
            else -> width = 100
        }

        when (heightMode) {
            // An exact height is taken from the width and ignores heightSize, e.g. 200 gives 150.
            MeasureSpec.EXACTLY -> height = width * 3 / 4
            MeasureSpec.AT_MOST -> height = Math.min(100, heightSize)
            MeasureSpec.UNSPECIFIED -> height = 100
            else -> height = 100
        }

        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val height = getHeight();

        // Vertical gradient from grey at the top to white at the bottom, mirrored beyond the view
        // height.
        val shader = LinearGradient(0f, 0f, 0f, height.toFloat(),
                Color.parseColor("#bdbdbd"), Color.parseColor("#ffffff"),
                Shader.TileMode.MIRROR)
        fillPaint.setShader(shader)


        onDrawable!!.bounds = Rect(0, 0, getWidth(), getHeight())

        // The bitmaps are reallocated on every size change to match the new size.
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        backgroundCanvas = Canvas(backgroundBitmap!!)
        thumbBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        val off = Canvas(thumbBitmap!!)
        // This local value shadows the field; it insets the mask outline by padding rounded to
        // whole pixels.
        val thumbOffset = Math.round(padding)
        offDrawable!!.bounds = Rect(thumbOffset, thumbOffset, thumbBitmap!!.width - thumbOffset, thumbBitmap!!.height - thumbOffset)
        offDrawable.draw(off)
        compositeBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        compositeCanvas = Canvas(compositeBitmap!!)


        // For width 120 and padding 6: 108 / 3 + 6 = 42, so the thumb rests at 6 when off and at
        // 36 when on, and thumbHalfHeight is 18.
        thumbTravel = (width - 2 * padding) / 3 + padding // where the threshold switches
        thumbHalfHeight = (thumbTravel - padding) / 2

        // find a reasonable text size.
        for (i in 0..600) {
            // Sizes from 0 to 600 are tried; e.g. for height 100 the loop stops at the first size
            // whose "ON" bounds exceed 24 px, and if none does it ends at 600.
            textPaint.textSize = i.toFloat()
            textPaint.getTextBounds("ON", 0, 2, textBounds)
            if (textBounds.height() > height * TEXT_HEIGHT_RATIO) {
                break
            }
        }

        // move the thumb to the current state.
        animateThumb(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Down must be consumed, otherwise the matching ACTION_UP is not delivered.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> return true
            MotionEvent.ACTION_CANCEL -> return true
            // Any release toggles the state, wherever the finger was lifted.
            MotionEvent.ACTION_UP -> {
                checked = !checked
                animateThumb(true)
                playSoundEffect(SoundEffectConstants.CLICK)
                return true
            }
            else -> {
                Timber.d(ToggleSwitchView::class.java.simpleName, "Received " + event.action)
                // Actions not listed above go to the default View handling.
                return super.onTouchEvent(event)
            }
        }
    }


    fun setChecked(checked: Boolean) {
        // Setting the current state again does nothing, and a change animates without calling the
        // listener.
        if (this.checked == checked) {
            return
        }
        this.checked = checked
        animateThumb(false)
    }

    /**
     * Set the listener to call when the state changes.
     */
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        // Passing null removes the listener.
        this.listener = listener
    }
}
