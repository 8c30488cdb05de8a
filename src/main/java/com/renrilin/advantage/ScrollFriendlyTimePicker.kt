package com.renrilin.advantage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TimePicker

class ScrollFriendlyTimePicker : TimePicker {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Android clears the disallow flag when a gesture ends, so it is requested again on every new
     * touch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // If the action is DOWN (the first touch), ask the parent NOT to steal the event.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        // Return false so the event is still passed down to the child views.
        return false
    }
}
