/*
 * Turns raw touches on a view into click or long-press callbacks on a LongPressListener.
 * ACTION_DOWN posts LongPressRunnable with a 1500 ms delay. If it runs, it calls onLongClick and
 * sets longPressTriggered, so the release reports nothing. A move outside the view or a cancel
 * removes the runnable and sets the same flag, so no click follows. Otherwise ACTION_UP chooses
 * onClick or onLongClick from the time elapsed since the press.
 */
package com.renrilin.advantage.lights

import android.graphics.Rect
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference

/**
 * Simple TouchListener for OnClick and OnLongClick events
 *
 *
 * Long presses will not trigger Clicks.
 */
internal class LongPressTouchListener2 : View.OnTouchListener {
    /**
     * Handler() binds to the Looper of the thread that constructs the listener, so construction
     * must happen on a thread with a Looper, and the long press runs on that thread.
     */
    private val handler = Handler()
    private var listener: LongPressListener?
    private val longPressRunnable = LongPressRunnable()
    private val hitRect = Rect()
    /**
     * True once the long press has fired or been cancelled; in either case ACTION_UP reports no
     * click.
     */
    private var longPressTriggered: Boolean = false

    constructor(onLongClickListener: LongPressListener) {
        listener = onLongClickListener
    }

    private fun cancelLongPress() {
        handler.removeCallbacks(longPressRunnable)
        // With its targets cleared, a runnable that still runs finds only null references and does
        // nothing.
        longPressRunnable.setTargets(null, null)
        longPressTriggered = true
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(longPressRunnable)
                longPressRunnable.setTargets(this@LongPressTouchListener2, view)
                // Each new press restarts the 1500 ms timer.
                handler.postDelayed(longPressRunnable, longPressTimeout.toLong())
                longPressTriggered = false
                // Returning true on down is what lets the view receive the later move and up
                // events.
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val x = Math.round(event.x)
                val y = Math.round(event.y)
                view.getHitRect(hitRect)
                // getHitRect gives parent coordinates, while event.x and event.y are local to the
                // view, so the rect is moved to 0,0 before the test; on a 200 by 100 view, a move
                // to x=250 cancels the press.
                hitRect.offsetTo(0, 0)
                if (!hitRect.contains(x, y)) {
                    cancelLongPress()
                }
            }

            MotionEvent.ACTION_CANCEL -> cancelLongPress()

            MotionEvent.ACTION_UP -> {
                handler.removeCallbacks(longPressRunnable)
                if (longPressTriggered) {
                    // The long press already fired or was cancelled, so no click is reported
                    return false
                } else {
                    // A release at 1000 ms gives onClick; a release at 1600 ms that the runnable
                    // has not yet handled gives onLongClick.
                    val eventDetlta = event.eventTime - event.downTime
                    if (listener != null) {
                        if (eventDetlta > longPressTimeout) {
                            return listener!!.onLongClick(view)
                        } else {
                            return listener!!.onClick(view)
                        }
                    }
                }
            }
        }
        // ACTION_MOVE, a missing listener and other actions all end here without consuming the
        // event.
        return false
    }

    interface LongPressListener {
        fun onClick(v: View?): Boolean
        fun onLongClick(v: View?): Boolean
    }


    /**
     * Long click only gets fired at the timeout of the long click otherwise nothing occurs.
     */
    private class LongPressRunnable : Runnable {
        private var touchListenerRef: WeakReference<LongPressTouchListener2>? = null
        private var viewRef: WeakReference<View>? = null

        /*
         * Setup links to touch listener and view.
         */
        fun setTargets(touchListener: LongPressTouchListener2?, view: View?) {
            // Both references are replaced on every call, so the runnable acts on the latest
            // press.
            viewRef = WeakReference(view)
            touchListenerRef = WeakReference(touchListener)
        }

        override fun run() {
            if (viewRef != null && touchListenerRef != null) {
                var view = viewRef!!.get();
                var touchListener = touchListenerRef!!.get();
                // Fires only if the touch listener, the view and its listener are all still
                // present; otherwise longPressTriggered stays false and ACTION_UP decides.
                if (touchListener != null && view != null && touchListener.listener != null) {
                    touchListener.listener!!.onLongClick(view)
                    touchListener.longPressTriggered = true
                }
            }
        }

    }

    companion object {
        private val TAG = LongPressTouchListener2::class.java.simpleName
        /**
         * In milliseconds; it serves both as the posted delay and as the elapsed-time threshold on
         * release.
         */
        private val longPressTimeout = 1500
    }
}
