/*
 * Maps touches on an auto-sizing text view to click and long-click calls on a custom listener.
 * Pressing posts a runnable on one handler shared by all instances. That runnable delivers the
 * long click after 1500 ms unless a release, a cancel or a drag off the view removes it. The
 * shared cancelled flag lets the runnable and the up handler agree that a press was already
 * handled. A listener's answer on release is returned at once, so the superclass does not get that
 * up event.
 */
package com.renrilin.advantage.lights

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.View
import com.renrilin.advantage.AutoSizeAppCompatTextView
import timber.log.Timber
import java.lang.ref.WeakReference

class ViewScaledSunsetSceneTime @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AutoSizeAppCompatTextView(context, attrs, defStyleAttr) {

    interface ClickListener {
        fun onClick(v: View?): Boolean
        fun onLongClick(v: View?): Boolean
    }

    override fun getExampleString(): String = "DISABLED"

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                Timber.d("ACTION_DOWN")
                // Clearing any queued runnable first means a second down cannot stack two
                // long-press timers; resetting cancelled starts the press fresh.
                ViewScaledSunsetSceneTime.handler.removeCallbacks(longPressRunnable)
                ViewScaledSunsetSceneTime.handler.postDelayed(longPressRunnable, LONG_PRESS_DELAY.toLong())
                cancelled = false
            }

            MotionEvent.ACTION_UP -> {
                Timber.d("ACTION_UP")
                ViewScaledSunsetSceneTime.handler.removeCallbacks(longPressRunnable)
                if (!cancelled) {
                    // Example: down at 2000 ms and up at 2300 ms give 300, so onClick runs; an
                    // elapsed time of 1600 picks onLongClick when the runnable did not get there
                    // first.
                    val elapsedMs = event.eventTime - event.downTime
                    customLongClickListener?.let {
                        // Held longer than the delay counts as a long click
                        return if (elapsedMs > LONG_PRESS_DELAY) it.onLongClick(this) else it.onClick(
                                this
                        )
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                Timber.d("ACTION_CANCEL")
                cancelPress()
            }

            MotionEvent.ACTION_MOVE -> {
                Timber.d("ACTION_MOVE")
                val x = Math.round(event.x)
                val y = Math.round(event.y)
                // getHitRect reports bounds in the parent's coordinates; moving the rect to the
                // origin keeps its size but lines it up with the view-local event.x and event.y.
                getHitRect(hitRect)
                hitRect.offsetTo(0, 0)
                if (!hitRect.contains(x, y)) {
                    cancelPress()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Keeps only a weak reference, because a runnable pending on the static handler would
     * otherwise keep the view alive.
     */
    private class LongPressRunnable(scaledTextView: ViewScaledSunsetSceneTime) : Runnable {
        private val viewRef: WeakReference<ViewScaledSunsetSceneTime>

        init {
            viewRef = WeakReference(scaledTextView)
        }

        override fun run() {
            viewRef.get()?.let {
                val longClickListener = getCustomOnLongClickListener(it)
                if (longClickListener != null) {
                    longClickListener.onLongClick(it)
                    // Flagging the press stops the following up event from firing another
                    // callback.
                    setCancelled(it, true)
                }
            }
        }

    }

    private fun cancelPress() {
        Timber.d("ACTION_CANCEL")
        ViewScaledSunsetSceneTime.handler.removeCallbacks(longPressRunnable)
        cancelled = true
    }

    fun setCustomOnLongClickListener(
            customLongClickListener: ClickListener?
    ) {
        this.customLongClickListener = customLongClickListener
    }

    private var cancelled = false

    init {
        // The two maps live in the companion, so all instances of this class pass the same pair to
        // the superclass.
        super.setCaches(scaleMap, defaultMap)
    }

    private val longPressRunnable = LongPressRunnable(this)
    private var customLongClickListener: ClickListener? = null
    private val hitRect = Rect()

    companion object {

        @JvmStatic
        private val TAG = ViewScaledSunsetSceneTime::class.java.simpleName
        private const val LONG_PRESS_DELAY = 1500
        // The no-argument constructor binds to the looper of the thread that first initialises the
        // companion.
        private val handler = Handler()
        private fun getCustomOnLongClickListener(view: ViewScaledSunsetSceneTime):
                ClickListener? {
            return view.customLongClickListener
        }

        private fun setCancelled(view: ViewScaledSunsetSceneTime, value: Boolean) {
            view.cancelled = value
        }

        @JvmStatic
        private val defaultMap = SparseIntArray()

        @JvmStatic
        private val scaleMap = SparseIntArray()
    }


}
