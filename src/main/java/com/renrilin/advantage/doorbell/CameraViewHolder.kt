/*
 * Binds one camera entry to a RecyclerView row: it sets the title, starts a Glide bitmap load for
 * the thumbnail and wires click handlers that start live view for cameraId and switch tabs in the
 * main activity. The play and events buttons start hidden and only ThumbnailLoadListener shows
 * them, once a thumbnail is ready. The thumbnail click acts only while the play button is visible.
 * loadingThumbnail records the last requested thumbnail, so a late load for a row that has since
 * been rebound is discarded.
 */
package com.renrilin.advantage.doorbell

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.doorbell.models.CameraModel
import com.renrilin.advantage.myair5.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class CameraViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    lateinit var cameraId: String

    private var loadingThumbnail: String? = null

    class ThumbnailLoadListener(
        private val thumbnailView: ImageView,
        private val viewHolder: CameraViewHolder
    ) :
        RequestListener<Bitmap?> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap?>?,
            isFirstResource: Boolean
        ): Boolean {
            Timber.d("onLoadFailed")
            // Returning false leaves failure handling to Glide; both buttons stay hidden, so the
            // thumbnail stays unclickable.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {

            resource?.let {
                // 640x480 thumbnails are squashed to a 16:9 frame
                val modifiedBitmap = if (it.height == 480 && it.width == 640) {
                    // Width stays 640 and height drops from 480 to 360, compressing the image
                    // rather than cropping it; true turns on filtering.
                    Bitmap.createScaledBitmap(it, 640, 360, true)
                } else {
                    it
                }
                (ActivityMain.getInstance())?.runOnUiThread {
                    if (viewHolder.loadingThumbnail == model) {
                        applyThumbnail(thumbnailView, modifiedBitmap, viewHolder)
                    }
                }
            }

            // Returning true tells Glide the resource was handled here, so it is not passed on to
            // the target.
            return true

        }

        companion object {
            private fun applyThumbnail(
                imageView: ImageView,
                newBitmap: Bitmap,
                viewHolder: CameraViewHolder
            ) {
                imageView.setImageBitmap(newBitmap)
                viewHolder.itemView.findViewById<ImageView>(R.id.vh_doorbell_play_button).apply {
                    visibility = View.VISIBLE
                }
                viewHolder.itemView.findViewById<ImageView>(R.id.butEventsList).apply {
                    visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * Both buttons are hidden first so a reused row does not show them before its new thumbnail
     * arrives. cameraId is set last, but the listeners only read it when clicked.
     */
    fun bind(cameraModel: CameraModel, briririoRepository: BriririoRepository) {
        itemView.findViewById<ImageView>(R.id.vh_doorbell_play_button).apply {
            visibility = View.INVISIBLE
        }
        itemView.findViewById<ImageView>(R.id.butEventsList).apply {
            visibility = View.INVISIBLE
            setOnClickListener {
                briririoRepository.startLiveView(cameraId)
                ActivityMain.getInstance()?.selectAppsTab(4, false)
            }
        }
        updateName(cameraModel.name)
        updateThumbnail(cameraModel.thumbnail)

        val imageView = itemView.findViewById<ImageView>(R.id.vh_doorbell_thumbnail)
        imageView.setOnClickListener {
            val playButton = itemView.findViewById<ImageView>(R.id.vh_doorbell_play_button)
            if (playButton.visibility == View.VISIBLE) {
                briririoRepository.startLiveView(cameraId)
                ActivityMain.getInstance()?.selectAppsTab(2, false)
            }
        }


        val butSetup = itemView.findViewById<ImageView>(R.id.butSetup)
        butSetup.setOnClickListener {
            briririoRepository.startLiveView(cameraId)
            ActivityMain.getInstance()?.selectAppsTab(3, false)
        }

        // The setup button is visible only when HardwareDetector reports that service as
        // installed.
        if (!KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java).isAaServiceInstalled()) {
            butSetup.visibility = View.INVISIBLE
        } else {
            butSetup.visibility = View.VISIBLE
        }

        cameraId = cameraModel.deviceId

    }

    fun updateName(name: String) {
        Timber.d("updateName - $name")
        itemView.findViewById<TextView>(R.id.vh_doorbell_title)?.text = name
    }

    fun updateThumbnail(thumbnail: String?) {
        Timber.d("updateThumbnail - $thumbnail")
        val thumbnailView = itemView.findViewById<ImageView>(R.id.vh_doorbell_thumbnail)
        loadingThumbnail = thumbnail

        // submit() loads into a detached target rather than the ImageView, so the listener applies
        // the bitmap itself; a null thumbnail is still recorded and passed to load.
        Glide.with(itemView.context)
            .asBitmap()
            .load(thumbnail)
            .listener(ThumbnailLoadListener(thumbnailView, this))
            .submit()



    }
}
