/*
 * Auto-sizing text view for scene names that tells a short tap from a long press with its own
 * timer rather than the platform's. A down event posts a per-view runnable on a shared static
 * handler; if it fires after 1500 ms, it calls onLongClick and marks the gesture cancelled, so the
 * later up reports nothing more. An up before then removes the runnable and reports a click chosen
 * by elapsed time. Moving outside the view or a cancel event clears the pending runnable. Every
 * instance shares one pair of text-size caches through the companion.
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

class ViewScaledSceneName @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AutoSizeAppCompatTextView(context, attrs, defStyle) {
    private var longClickListener: CustomOnLongClickListener? = null
    private val hitRect = Rect()
    /**
     * Set once a long press has fired or the gesture left the view; it stops the up event from
     * reporting another click.
     */
    private var cancelled = false
    private val longPressRunnable = LongPressRunnable(this)
    override fun getExampleString(): String {
        return "Lpwing Roomm"
    }

    fun setCustomOnLongClickListener(longClickListener: CustomOnLongClickListener?) {
        this.longClickListener = longClickListener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                Timber.d("ACTION_DOWN")
                // Removing first keeps at most one pending long-press runnable per view if a
                // second down arrives.
                ViewScaledSceneName.handler.removeCallbacks(longPressRunnable)
                ViewScaledSceneName.handler.postDelayed(longPressRunnable, longPressTimeoutMs.toLong())
                cancelled = false
            }
            MotionEvent.ACTION_CANCEL -> {
                Timber.d("ACTION_CANCEL")
                cancelLongPress()
            }
            MotionEvent.ACTION_UP -> {
                Timber.d("ACTION_UP")
                ViewScaledSceneName.handler.removeCallbacks(longPressRunnable)
                if (!cancelled) {
                    // Example: down at 1000 ms and up at 2800 ms gives 1800 > 1500, so
                    // onLongClick; up at 1400 ms gives 400, so a short click. Usually the runnable
                    // has already fired and set cancelled before a long up arrives.
                    val elapsedTime = event.eventTime - event.downTime
                    if (null != longClickListener) {
                        return if (elapsedTime > longPressTimeoutMs) {
                            longClickListener!!.onLongClick(this)
                        } else {
                            // Base handling runs before onShortClick so platform click processing
                            // still sees the up; the listener's return value becomes the result.
                            super.onTouchEvent(event)
                            longClickListener!!.onShortClick(this)
                        }
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                Timber.d("ACTION_MOVE")
                val eventX = Math.round(event.x)
                val eventY = Math.round(event.y)
                getHitRect(hitRect)
                // getHitRect gives parent coordinates while event x and y are view-local, so
                // moving the rect to 0,0 makes the containment test local.
                hitRect.offsetTo(0, 0)
                if (!hitRect.contains(eventX, eventY)) {
                    cancelLongPress()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        Timber.d("ACTION_CANCEL")
        ViewScaledSceneName.handler.removeCallbacks(longPressRunnable)
        cancelled = true
    }

    interface CustomOnLongClickListener {
        fun onLongClick(target: View): Boolean

        // return true if you have consumed the event
        fun onShortClick(target: View): Boolean
    }

    private class LongPressRunnable(target: ViewScaledSceneName) : Runnable {
        /**
         * Weak so a runnable still queued on the static handler does not keep a detached view
         * alive.
         */
        private val viewRef: WeakReference<ViewScaledSceneName?>
        override fun run() {
            val target = viewRef.get() ?: return
            if (null != target.longClickListener) {
                target.longClickListener!!.onLongClick(target)
                target.cancelled = true
            }
        }

        init {
            viewRef = WeakReference(target)
        }
    }

    companion object {
        private val logTag = ViewScaledSceneName::class.java.simpleName
        private val handler = Handler()
        private val scaledSizes = SparseIntArray()
        private val baseSizes = SparseIntArray()
        private const val longPressTimeoutMs = 1500
    }

    init {
        // Hands the companion's static caches to the base class, so every instance reuses sizes
        // already computed.
        super.setCaches(scaledSizes, baseSizes)
    }
}
