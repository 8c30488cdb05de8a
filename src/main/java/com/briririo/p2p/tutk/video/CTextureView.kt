/*
 * A TextureView that handles its own touches to pan, pinch-zoom and report one-finger swipes.
 * onTouch counts fingers in point_num. A one-finger drag moves the pivot through setSelfPivot. A
 * two-finger drag changes the scale by the change in finger spacing and passes the new scale to
 * the ScaleListener. Lifting a single finger reports a swipe direction byte to the move listener.
 * mScale stays 0 until a pinch runs and goes back to 0 in setInitScale; the hook stored by the
 * lambda setOnTouchListener still sees events while touch is disabled.
 */
package com.briririo.p2p.tutk.video

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import kotlin.math.abs

class CTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr:Int =0) :
    TextureView(context, attrs, defStyleAttr),View.OnTouchListener {

    /**
     * 0 means no pinch since the last reset; otherwise it holds the last computed scale, which can
     * be above SCALE_MAX because that value is never applied.
     */
    private var mScale = 0.0f
    private var moveRawX = 0.0
    private var moveRawY = 0.0
    private var block: ((MotionEvent?) -> Unit)? = null
    private var moveDist = 0.0
    private var oldDist = 0.0
    private var moveX = 0.0
    private var moveY = 0.0
    private var downX = 0.0
    private var downY = 0.0
    private var mScaleListener:ScaleListener?=null
    private var gestureSlideBlock: ((Byte) -> Unit)?=null
    /**
     * Finger count kept by this class from down and pointer events, not read from
     * event.pointerCount.
     */
    private var point_num = 0

    /**
     * 控制是否可触摸
     */
    private var isCanTouch = true

    init {
        setOnTouchListener(this)
    }

    //是否可触摸
    fun setIsCanTouch(canTouch: Boolean) {
        this@CTextureView.isCanTouch = canTouch
    }

    /**
     * Before layout, width and height are 0, so the pivot lands at 0,0.
     */
    fun setInitScale(){
        scaleX = 1f
        scaleY = 1f
        // The scale listener is not called here; mScale goes back to 0.
        mScale = 0f
        setPivot(width / 2.0f,height / 2.0f)
    }

    fun setMoveListener(block: ((Byte) -> Unit)? = null) {
        gestureSlideBlock = block
    }

    /**
     * 两点的距离
     */
    private fun spacing(event: MotionEvent): Double {
        // Returns 0 for any pointer count other than two, so a third finger gives a zero spacing.
        return if (event.pointerCount == 2) {
            val x = event.getX(0) - event.getX(1)
            val y = (event.getY(0) - event.getY(1)).toDouble()
            Math.sqrt(x * x + y * y)
        } else 0.0
    }

    fun setPivot(x: Float, y: Float) {
        pivotX = x
        pivotY = y
    }

    /**
     * Does not update mScale; the pinch branch sets mScale before calling this.
     */
    fun setScale(scale: Float) {
        scaleX = scale
        scaleY = scale
        mScaleListener?.scale(scale)
    }

    /**
     * Reads 0 rather than the view's real scale of 1 until a pinch has run.
     */
    val scale: Float
        get() = mScale

    fun isGestureListenerNull(): Boolean {
        return gestureSlideBlock == null
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        block?.invoke(event)
        if (!isCanTouch) {
            return false
        }
        // Masking strips the pointer index, so pointer down and up events match whichever finger
        // changed.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                point_num = 1
                downX = event.x.toDouble()
                downY = event.y.toDouble()
                moveX = downX
                moveY = downY
            }
            MotionEvent.ACTION_POINTER_UP -> point_num--
            MotionEvent.ACTION_POINTER_DOWN -> {
                // The spacing when the second finger lands is the baseline for the first pinch
                // move.
                oldDist = spacing(event)
                point_num++
            }
            MotionEvent.ACTION_MOVE -> {
                if (point_num == 1) { //平移
                    // The offset is taken from the last move, so every move
                    // event adds only its own step to the pivot.
                    val disX = (moveX - event.x).toFloat()
                    val disY = (moveY - event.y).toFloat()
                    moveX = event.x.toDouble()
                    moveY = event.y.toDouble()
                    moveRawX = event.rawX.toDouble()
                    moveRawY = event.rawY.toDouble()
                    setSelfPivot(disX, disY)
                } else if (point_num == 2) { //缩放
                    //获取两个点之间的距离
                    moveDist = spacing(event)
                    // 两点距离的变化量
                    val scale = moveDist - oldDist
                    // Growth is measured from the distance at the last event and divided by the view
                    // width. For example, width 1000, distance up by 200 px, scaleX 1.0 gives 1.2.
                    mScale = (scaleX+scale / width).toFloat()
                    oldDist = moveDist
                    // A value equal to SCALE_MIN or SCALE_MAX, or above SCALE_MAX, leaves the view
                    // as it is. For example, scaleX 2.9 plus growth 0.2 gives 3.1, and the view
                    // stays at 2.9.
                    if (mScale > SCALE_MIN && mScale < SCALE_MAX) {
                        setScale(mScale)
                    } else if (mScale < SCALE_MIN){
                        setScale(SCALE_MIN)
                    }
                    // Unlike panning, this offset is measured from the down point, so it keeps
                    // growing with the first finger's total drift.
                    val disX = (downX - event.x).toFloat()
                    val disY = (downY - event.y).toFloat()
                    moveX = event.x.toDouble()
                    moveY = event.y.toDouble()
                    moveRawX = event.rawX.toDouble()
                    moveRawY = event.rawY.toDouble()
                    setSelfPivot(disX, disY)
                }
            }
            MotionEvent.ACTION_UP -> {
                // A swipe is reported only while mScale is still 0, so once any pinch has run,
                // swipes are not reported until setInitScale resets it.
                if (point_num == 1 && mScale == 0f) {
                    val disX = (downX - event.x).toFloat()
                    val disY = (downY - event.y).toFloat()
                    // Ties count as horizontal. For example, disX 30 and disY -10 give a left
                    // slide, because the finger moved left. No movement reports nothing.
                    if (abs(disX) >= abs(disY)) {
                        if (disX > 0) {
                            gestureSlideBlock?.invoke(GESTURE_LEFT_SLIDE)
                        } else if (disX < 0) {
                            gestureSlideBlock?.invoke(GESTURE_RIGHT_SLIDE)
                        }
                    } else {
                        if (disY > 0) {
                            gestureSlideBlock?.invoke(GESTURE_UP_SLIDE)
                        } else if (disY < 0) {
                            gestureSlideBlock?.invoke(GESTURE_DOWN_SLIDE)
                        }
                    }
                }
                //滑动结束
                point_num = 0
                downX = 0.0
                downY = 0.0
            }
        }
        // The event is consumed so that the rest of the gesture keeps arriving here.
        return true
    }

    /**
     * 按位移量移动放大或平移的焦点，并限制在view的宽高范围内
     */
    fun setSelfPivot(disX: Float, disY: Float) {
        // Clamps the shifted pivot to the view bounds. For example, with pivot x 990, width 1000
        // and disX 20, x becomes 1010 and is cut to 1000.
        var x = pivotX + disX
        var y = pivotY + disY
        if (x < 0f && y < 0f) {
            x = 0f
            y = x
        } else if (x > 0 && y < 0) {
            if ((x > width.toFloat())) {
                x = width.toFloat()
            }
            y = 0f
        } else if (x < 0f && y > 0f) {
            x = 0f
            if (y > height.toFloat()) {
                y = height.toFloat()
            }
        } else {
            if (x > width.toFloat()) {
                x = width.toFloat()
            }
            if (y > height.toFloat()) {
                y = height.toFloat()
            }
        }
        setPivot(x, y)
    }

    /**
     * This overload only stores a hook that runs first in onTouch; it does not replace the View
     * listener set in init.
     */
    fun setOnTouchListener(block: (MotionEvent?) -> Unit) {
        this.block = block
    }

    fun setScaleListener(mScaleListener: ScaleListener?){
        this.mScaleListener = mScaleListener
    }

    /**
     * 缩放比例回调
     */
    interface ScaleListener{
        fun scale(scale:Float)
    }

    companion object {

        /**
         * Direction codes passed to the move listener; they name the way the finger travelled.
         */
        const val GESTURE_LEFT_SLIDE: Byte = 0 // 向左滑动

        const val GESTURE_RIGHT_SLIDE: Byte = 1 // 向右滑动

        const val GESTURE_UP_SLIDE: Byte = 2 // 向上滑动

        const val GESTURE_DOWN_SLIDE: Byte = 3 // 向下滑动

        /**
         * 最小伸缩比例最小为1.0倍
         */
        const val SCALE_MIN = 1.0f

        /**
         * 最大伸缩比例最大为3.0倍
         */
        const val SCALE_MAX = 3.0f
    }

}
