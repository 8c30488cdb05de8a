/*
 * Turns a plain view into a touch target that drives the look of a separate LinearLayout. On press
 * it swaps that layout's background to the pressed drawable. On release it restores the normal
 * drawable and fires this view's click listener. The layout is held weakly and must first be given
 * through setButtonLookLayout, and setEnabled only gates this touch handling.
 */
package com.renrilin.advantage.aircon

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference

class ViewUserTouchArea : View {
    /**
     * Held weakly: if the layout is gone, touches still click but no background changes.
     */
    private var buttonLookRef: WeakReference<LinearLayout>? = null
    private var touchEnabled = true

    // Default to the classic round button backgrounds
    private var pressedBackgroundRes = R.drawable.round_button_pressed
    private var normalBackgroundRes = R.drawable.round_button_normal

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Set custom pressed/normal background resources for a different button style.
     */
    fun setBackgroundResIds(normalRes: Int, pressedRes: Int) {
        this.normalBackgroundRes = normalRes
        this.pressedBackgroundRes = pressedRes
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val buttonLook = buttonLookRef?.get()
        return when (event.action) {
            // Consumed without any change so the view keeps receiving the rest of the gesture.
            MotionEvent.ACTION_CANCEL -> {
                true
            }

            MotionEvent.ACTION_MOVE -> {
                true
            }

            MotionEvent.ACTION_DOWN -> {
                if (buttonLook != null && touchEnabled) buttonLook.setBackgroundResource(pressedBackgroundRes)
                true
            }

            MotionEvent.ACTION_UP -> {
                if (buttonLook != null && touchEnabled) buttonLook.setBackgroundResource(normalBackgroundRes)
                if (touchEnabled) {
                    // Fires on every release while enabled; the touch position is not checked, and
                    // MOVE does nothing.
                    callOnClick()
                }
                true
            }

            else -> super.onTouchEvent(event)
        }

    }

    fun setButtonLookLayout(buttonLookLayout: LinearLayout) {
        buttonLookRef = WeakReference(buttonLookLayout)
    }

    // Only toggles touch handling; the view's own enabled state is left unchanged
    override fun setEnabled(enable: Boolean) {
        touchEnabled = enable
    }
}
