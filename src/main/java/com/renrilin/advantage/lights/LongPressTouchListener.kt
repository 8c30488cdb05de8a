package com.renrilin.advantage.lights

import android.graphics.Rect
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
@param  listener the callback listener object where the press will be interpereted.
 */
abstract class LongPressTouchListener(protected val listener: LongPressCallback?) :
    RecyclerView.OnItemTouchListener {

    /** Handles the pressedView as a long press when armed and the timer expires.  */
    private class PendingPress : Runnable {

        /**
         * Weak references keep a queued press from holding the listener or the pressed view alive.
         */
        private var owner: WeakReference<LongPressTouchListener>? = null
        private var pressedView: WeakReference<View>? = null
        var position: Int = 0

        operator fun set(
            owner: LongPressTouchListener?, pressedView: View?, position: Int
        ) {
            this.pressedView = WeakReference(pressedView)
            this.owner = WeakReference(owner)
            this.position = position
        }

        /**
         * Fires only if both referents still exist. It then marks the press cancelled so the later
         * ACTION_UP is not also reported as a short press.
         */
        override fun run() {
            if (pressedView == null || owner == null) return
            val listener = owner!!.get()
            val thePressedView = pressedView!!.get()
            if (listener == null || thePressedView == null) return
            if (listener.listener != null) {
                listener.listener.onLongPress(thePressedView, position)
                listener.cancelled = true
            }
        }
    }

    private val handler = Handler()
    private val pendingPress = PendingPress()
    private val hitRect = Rect()
    private var cancelled = false

    /**
     * An interface definition for a callback to be invoked when a long press
     * is detected in a [RecyclerView].
     */
    interface LongPressCallback {

        /**
         * Callback method to be invoked when a child in this
         * RecyclerView has been long clicked.
         * @param view The long clicked view.
         * @param position The position of the view.
         */
        fun onLongPress(view: View?, position: Int)

        fun onItemTapped(view: View, position: Int)
    }


    override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
        // Touches that are not over a child cancel any pending press and are not intercepted.
        val item = recyclerView.findChildViewUnder(event.x, event.y) ?: run {
            // This should cancel 'pending' long press if the touch
            // is outside the item view (outside the list)
            cancelPendingPress()
            return false
        }

        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Any earlier pending press is dropped before the timer is armed for this item.
                // The hit rect is saved so later movement can be tested against the item's bounds.
                handler.removeCallbacks(pendingPress)
                pendingPress[this, item] = recyclerView.getChildAdapterPosition(item)
                handler.postDelayed(pendingPress, LONG_PRESS_TIMEOUT.toLong())
                cancelled = false
                item.getHitRect(hitRect)
                return false
            }
            MotionEvent.ACTION_UP -> {
                handler.removeCallbacks(pendingPress)
                // A release before the timer fires, with no cancel in between, goes to onLongPress
                // as a short press.
                if (!cancelled) onLongPress(recyclerView, item)
            }
            MotionEvent.ACTION_CANCEL -> cancelPendingPress()
            MotionEvent.ACTION_MOVE -> {
                val x = Math.round(event.x)
                val y = Math.round(event.y)
                // getHitRect gives bounds in the parent's coordinates, and the parent is this
                // RecyclerView, so they match the event's x and y.
                if (!hitRect.contains(x, y)) {
                    cancelPendingPress()
                }
            }
        }
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {

    }

    /**
     * Handles a press that was released before the long press timeout fired.
     * @param view the [RecyclerView] the press was performed upon.
     * @param item the [View] that was pressed in the recycler view.
     */
    protected abstract fun onLongPress(view: RecyclerView?, item: View?): Boolean

    private fun cancelPendingPress() {
        handler.removeCallbacks(pendingPress)
        // Clearing the references makes a stale run() return early.
        pendingPress[null, null] = 0
        cancelled = true
    }

    companion object {

        private val TAG = LongPressTouchListener::class.java.simpleName

        /** The long press timeout, in millis.  */
        private const val LONG_PRESS_TIMEOUT = 1_750 // ms
    }
}
