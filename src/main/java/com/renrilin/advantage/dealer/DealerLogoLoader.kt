/*
 * Fetches a dealer's logo with Glide straight into an ImageView and brackets the request with
 * onLoading calls. The cache key changes with the logo's hash; refresh skips both the memory and
 * disk caches.
 */
package com.renrilin.advantage.dealer

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey

/**
 * Loads a dealer's logo from the dealer API (`logo/<code>`) into an image view. The logo's MD5
 * hash keys the cache, so a new logo is fetched once its hash changes. onLoading is told true when
 * the load starts and false when it ends (loaded or failed).
 */
class DealerLogoLoader {
    /**
     * A named companion, so Java callers reach these functions through Loader.
     */
    companion object Loader {
        fun loadLogo(context: Context, code: String, md5Hash: String?, imageView: ImageView, onLoading: (Boolean) -> Unit) =
            load(context, code, md5Hash, imageView, false, onLoading)

        /** refresh: bypass the caches (the dealer PIN screen shows the logo as the server has it now). */
        fun load(context: Context, code: String, md5Hash: String?, imageView: ImageView, refresh: Boolean, onLoading: (Boolean) -> Unit) {
            // Called on the caller's thread before Glide starts the request.
            onLoading(true)
            // Glide.with ties the request to the context's lifecycle. With no md5Hash, the code
            // itself is the cache key, so a changed logo keeps showing the cached one until a
            // refresh load.
            Glide.with(context)
                .load(dealerApiUrl() + "logo/" + code)
                .signature(ObjectKey(md5Hash ?: code))
                .skipMemoryCache(refresh)
                .diskCacheStrategy(if (refresh) DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
                .listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide go on to show its error drawable, if any, in the
                    // view.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        onLoading(false)
                        return false
                    }

                    // Returning false lets Glide set the drawable on the view itself.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        onLoading(false)
                        return false
                    }
                })
                .into(imageView)
        }
    }
}
