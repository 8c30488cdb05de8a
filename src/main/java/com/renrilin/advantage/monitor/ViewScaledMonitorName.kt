package com.renrilin.advantage.monitor

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.View
import com.renrilin.advantage.AutoSizeAppCompatTextView
import com.renrilin.advantage.libraryairconlightjson.DeviceUtils
import java.lang.ref.WeakReference
import kotlin.jvm.JvmOverloads
import timber.log.Timber

/**
 * Text view that tells a long press (finger held 1500 ms) from a short tap and reports each to an
 * OnCustomLongClickListener.
 */
class ViewScaledMonitorName @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AutoSizeAppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Reused on every ACTION_MOVE so no Rect is allocated per event.
     */
    private val hitRect: Rect = Rect()

    private var customLongClickListener: OnCustomLongClickListener? = null

    /**
     * The associated runnable to be executed. It will be cancelled if the user removes the finger
     * from the screen.
     */
    private val longPressRunnable: LongPressRunnable = LongPressRunnable(this)

    /**
     * A flag to keep track of whether or not the runnable has been cancelled or has already fired.
     */
    private var cancelled = false

    init {
        // attrsPrimary and attrsDefault live in the companion, so every instance shares the same
        // caches.
        setCaches(attrsPrimary, attrsDefault)
    }

    /**
     * Setting cancelled keeps the following ACTION_UP from reporting a press.
     */
    override fun cancelLongPress() {
        super.cancelLongPress()
        Timber.d("ACTION_CANCEL")
        longPressHandler.removeCallbacks(longPressRunnable)
        cancelled = true
    }

    override fun getExampleString(): String {
        return if (DeviceUtils.isTablet()) "abcdefghijwwwwWW" else "abcdefghijwwww"
    }

    /**
     * @param event - The motion event being tracked.
     * @return True if the event was handled/consumed, otherwise false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                Timber.d("ACTION_DOWN")
                // The user may be trying to perform a quick tap,
                // so we remove the any existing callbacks to the handler just in case.
                longPressHandler.removeCallbacks(longPressRunnable)

                // Now we need to set a timer. LONG_PRESS_TIMEOUT is defined as 1500ms.
                longPressHandler.postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT.toLong())
                // Cleared on each new touch so a press cancelled earlier does not block the next
                // one.
                cancelled = false
            }

            MotionEvent.
            ACTION_CANCEL -> {
                Timber.d("ACTION_CANCEL")
                cancelLongPress()
            }

            MotionEvent.ACTION_UP -> {
                Timber.d("ACTION_UP")

                // Remove the pending long press callback.
                longPressHandler.removeCallbacks(longPressRunnable)

                // Only notify the listener if the long press has not already fired or been cancelled.
                if (!cancelled) {
                    // Figure out how long the tap lasted.
                    val pressDuration = event.eventTime - event.downTime

                    // With no listener the gesture falls through to super. The duration check also
                    // covers an up that arrives past the timeout before the runnable has run.
                    customLongClickListener?.let { listener ->
                        return if (pressDuration > LONG_PRESS_TIMEOUT) {
                            listener.onLongPress(this)
                        } else {
                            // Called before onShortPress so the base view finishes its own up
                            // handling; its result is discarded.
                            super.onTouchEvent(event)

                            listener.onShortPress(this)
                        }
                    }
                }
            }

            // Leaving the hit rectangle cancels the pending long press, so lifting later reports
            // nothing.
            MotionEvent.ACTION_MOVE -> {
                Timber.d("ACTION_MOVE")
                val x = Math.round(event.x)
                val y = Math.round(event.y)
                getHitRect(hitRect)
                hitRect.offsetTo(0, 0)
                if (!hitRect.contains(x, y)) {
                    cancelLongPress()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun setCustomOnLongClickListener(listener: OnCustomLongClickListener?) {
        customLongClickListener = listener
    }

    /**
     * This runnable notifies the listener of a long press unless it is removed from the handler first.
     * It holds the view weakly.
     */
    private class LongPressRunnable(viewScaledMonitorName: ViewScaledMonitorName) : Runnable {
        /**
         * Held weakly because the shared handler may keep the runnable queued after the view is
         * gone.
         */
        private val viewReference: WeakReference<ViewScaledMonitorName> = WeakReference(viewScaledMonitorName)

        override fun run() {
            val viewScaledMonitorName = viewReference.get() ?: return
            viewScaledMonitorName.customLongClickListener?.let { listener ->
                listener.onLongPress(viewScaledMonitorName)
                // Marks the gesture as consumed so ACTION_UP does not report it a second time.
                viewScaledMonitorName.cancelled = true
            }
        }
    }

    interface OnCustomLongClickListener {
        /**
         * @param view - The [View] that was clicked.
         * @return True if the callback consumed the long click.
         */
        fun onLongPress(view: View?): Boolean
        fun onShortPress(view: View?): Boolean
    }

    companion object {
        private val TAG = ViewScaledMonitorName::class.java.simpleName

        /**
         * This handler will handle the pending callbacks.
         */
        private val longPressHandler: Handler = Handler()

        /**
         * The time it takes for the long press gesture to kick in, in milliseconds.
         */
        private const val LONG_PRESS_TIMEOUT = 1500
        /**
         * Shared by all instances through setCaches.
         */
        private val attrsDefault = SparseIntArray()

        private val attrsPrimary = SparseIntArray()
    }
}
