/*
 * Runs a live wallpaper that draws a default dealer logo and, when one is found for the current
 * PIN, a builder logo. Each logo is centred near the top of a light grey surface, and the two
 * crossfade. The service holds the logos and the layout metrics. The inner engine sizes the logos
 * when the surface changes, then redraws through a handler runnable that repeats every 4 seconds
 * while visible and starts a 600 ms alpha animation whenever a builder logo exists. A local
 * broadcast receiver, registered only while the wallpaper is visible, reloads the builder logo
 * when system data changes.
 */
package com.renrilin.advantage

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Handler
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

class LogoWallpaperService : WallpaperService() {

    /**
     * The service holds one receiver for its whole life; the engine registers and unregisters it
     * as visibility changes.
     */
    private val receiver = LogoReceiver(this)

    private var dealerLogo: Drawable? = null
    private var builderLogo: Drawable? = null

    private var topMargin = 0
    private var maxLogoHeight = 0

    private var maxLogoWidth = 0
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    /**
     * Resource id of the current builder logo. It is -1 before any update and 0 when the PIN has
     * no drawable.
     */
    private var builderLogoResId: Int = -1


    private fun registerReceiver() {
        val news  = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, news)
    }

    private fun unregisterReceiver() {
        // Any IllegalArgumentException from unregistering is logged rather than thrown, because
        // both the surface-destroyed path and the hidden path call this.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        } catch (e: java.lang.IllegalArgumentException) {
            AppUtils.logFatalError(e)
        }
    }

    private class LogoReceiver(serviceWallpaper: LogoWallpaperService): BroadcastReceiver() {

        private val serviceRef: WeakReference<LogoWallpaperService> = WeakReference(serviceWallpaper)

        fun getDealerDrawableId(context: Context, dealerPINString: String): Int {
            // Drawables are looked up by the name "dealer_" plus the PIN. getIdentifier returns 0
            // when no drawable has that name.
            val drawableId = "dealer_$dealerPINString"
            val dealerId = context.resources.getIdentifier(
                drawableId, "drawable",
                context.packageName
            )
            return dealerId
        }

        override fun onReceive(context: Context, intent: Intent) {
            // The receiver holds the service weakly, so it does not keep a destroyed service
            // alive; once the service is collected, broadcasts are ignored.
            val service = serviceRef.get() ?: return //weakSelf dead
            when (intent.action) {
                "com.renrilin.advantage.systemDataUpdate" -> {
                    // see if builder (dealer) logo has changed
                    Timber.d("systemData changed - updating")
                            try {

                                val pinString = AirconFunctions.logoPin
                                val logoId = getDealerDrawableId(context, pinString)
                                val curLogoId = service.builderLogoResId
                                // The logo is reloaded only when none is held or the PIN maps to a
                                // different id, so repeated broadcasts with the same PIN do no
                                // work.
                                if (service.builderLogo == null || curLogoId != logoId) {
                                    service.builderLogoResId = logoId
                                    if (logoId == 0) { // no drawable for this PIN
                                        service.builderLogo = null
                                        Timber.d("Changing builder logo to aa logo")
                                    } else {
                                        service.builderLogo = ResourcesCompat.getDrawable(
                                            service.resources, logoId, null)
                                        Timber.d("Changing builder logo to $pinString")
                                        // The new logo is laid out with the metrics from the most
                                        // recent surface change; before any change, all of them
                                        // are 0.
                                        service.layoutLogo(service.builderLogo)
                                    }
                                }
                            } catch (ex: Exception) {
                                // Any failure drops the builder logo, so the engine falls back to
                                // drawing the dealer logo alone.
                                service.builderLogo = null
                                AppUtils.logFatalError(ex)
            }

                }
                null -> {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }
    }


    override fun onCreateEngine(): Engine {
        return LogoEngine()
    }

    /**
     * Fits the logo inside a box maxLogoWidth wide and maxLogoHeight high, keeping its aspect
     * ratio, centred horizontally and within the band that starts at topMargin. Example: a
     * 1920x1080 surface gives topMargin 108 and a 1344x360 box. An 800x200 logo (ratio 4) would be
     * 1440 wide at full height, so it shrinks to 1344x336, with bounds 288,120 to 1632,456.
     */
    fun layoutLogo(logo: Drawable?) {
        try {
            val pictureRatio = logo!!.intrinsicWidth.toFloat() / logo.intrinsicHeight.toFloat()
            val desiredHeight = maxLogoHeight
            var resultHeight = desiredHeight
            var resultWidth = Math.round(desiredHeight * pictureRatio)
            if (resultWidth > maxLogoWidth) {
                resultHeight = Math.round(maxLogoWidth / pictureRatio)
                resultWidth = maxLogoWidth
            }
            logo.setBounds(
                (surfaceWidth - resultWidth) / 2, topMargin + (maxLogoHeight - resultHeight) / 2,
                (surfaceWidth + resultWidth) / 2, topMargin + (maxLogoHeight + resultHeight) / 2
            )
        } catch (e: NumberFormatException) {
            AppUtils.logFatalError(e, "setBounds exception")
        }
    }

    inner class LogoEngine : Engine() {

        /**
         * Handler() binds to the looper of the thread that creates the engine, so the draw
         * callbacks run on that thread.
         */
        private val handler: Handler = Handler()
        private var visible: Boolean = true
        /**
         * Dealer logo alpha. The builder logo is drawn with 255 minus this value, so the two
         * alphas always add up to 255.
         */
        private var alpha: Int = 255
        /**
         * Starts false, so the first animation runs 255 to 0: the dealer logo fades out and the
         * builder logo fades in. The flag flips on each cycle.
         */
        private var fadeIn: Boolean = false
        private val animator: ValueAnimator = ValueAnimator()

        private val drawRunnable = object : Runnable {
            override fun run() {
                try {
                    // Cancelling first stops any fade still running before its values and listener
                    // are replaced.
                    animator.cancel()
                    if (builderLogo == null)
                        drawFrame()
                    else {

                        if (fadeIn)
                            animator.setIntValues(0, 255)
                        else
                            animator.setIntValues(255, 0)
                        fadeIn = !fadeIn
                        animator.setDuration(600)
                        // Old listeners are cleared so that each cycle has exactly one listener
                        // redrawing per animated value.
                        animator.removeAllUpdateListeners()
                        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            override fun onAnimationUpdate(animation: ValueAnimator) {
                                try {
                                    // Each animation frame calls drawFrame, which re-posts this
                                    // runnable 4 seconds later, so the next fade starts 4 seconds
                                    // after the last frame of the previous one.
                                    alpha = animation.getAnimatedValue() as Int; drawFrame()
                                } catch (e: Exception) {
                                    AppUtils.logFatalError(e, "onAnimationUpdate exception")
                                }
                            }
                        });
                        animator.start()
                    }
                } catch (e: Exception) {
                    AppUtils.logFatalError(e, "drawRunnable exception")
                }
            }
        }

        private fun drawFrame() {
            try {
                val holder = surfaceHolder
                var canvas: Canvas? = null

                try {
                    // When lockCanvas returns null nothing is drawn, and only the rescheduling
                    // below runs. The canvas is posted in finally so it is released even if
                    // drawing throws.
                    canvas = holder.lockCanvas()
                    if (canvas != null)
                        drawLogos(canvas)
                } finally {
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas)
                }

                // Removing before posting keeps at most one pending drawRunnable, however many
                // times drawFrame runs during an animation.
                handler.removeCallbacks(drawRunnable)
                if (visible) {
                    handler.postDelayed(drawRunnable, 4000)
                }
            } catch (e: Exception) {
                AppUtils.logFatalError(e, "draw exception")
            }
        }

        @Suppress("DEPRECATION")
        private fun drawLogos(canvas: Canvas){
            try {
                // The background is refilled every frame so that fading logos do not build up over
                // the previous frame.
                canvas.drawColor(0xFFE9E9E9.toInt())
                dealerLogo?.let {
                    it.alpha = alpha
                    it.draw(canvas)
                }
                builderLogo?.let {
                    it.alpha = 255 - alpha
                    it.draw(canvas)
                }
            } catch (e: Exception) {
                AppUtils.logFatalError(e, "draw(canvas) exception")
            }
        }

        private fun updateLogoLayout() {
            if (dealerLogo == null) {
                try {
                    // The dealer logo is loaded once, as the fallback logo. If the drawable is
                    // missing, it stays null and only a builder logo can show.
                    dealerLogo = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.dealer_1234,
                        null
                    ) //always have some logo
                } catch (e: Resources.NotFoundException) {
                    AppUtils.logFatalError(e, "failed to get dealer logo dealer_1234")
                    dealerLogo = null
                }
            }

            //set margins based on which orientation (landscape or portrait) of the surface
            topMargin = surfaceHeight / 10
            // Example: a 1080x1920 portrait surface gives topMargin 192 and a box 972 wide by 480
            // high. Landscape uses a third of the height and 70% of the width instead.
            if (surfaceWidth > surfaceHeight) {
                //landscape
                maxLogoHeight = surfaceHeight/3
                maxLogoWidth = (surfaceWidth * 7 / 10)
            } else {
                //portrait
                maxLogoHeight = surfaceHeight / 4
                maxLogoWidth = (surfaceWidth * 9 / 10)
            }

            // Both logos are laid out again because their bounds depend on the new surface size.
            dealerLogo?.apply {layoutLogo(this) }
            builderLogo?.apply {layoutLogo(this) }
        }


        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // The size must be stored before updateLogoLayout, which reads it. The post that
            // follows redraws with the new bounds.
            surfaceWidth = width
            surfaceHeight = height
            super.onSurfaceChanged(holder, format, width, height)
            updateLogoLayout()
            handler.post(drawRunnable)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // Setting visible to false also stops drawFrame from re-posting if a callback that is
            // already queued still runs.
            visible = false
            handler.removeCallbacks(drawRunnable)
            unregisterReceiver()
        }

        override fun onVisibilityChanged(b: Boolean) {
            super.onVisibilityChanged(b)
            visible = b
            // Becoming visible starts drawing and listening for logo updates; hiding stops both,
            // so system data updates sent while hidden are not received.
            if (visible) {
                handler.post(drawRunnable)
                registerReceiver()
            } else {
                handler.removeCallbacks(drawRunnable)
                unregisterReceiver()
            }
        }
    }

    companion object {
        private val className: String = LogoWallpaperService::class.java.canonicalName!!
    }

}
