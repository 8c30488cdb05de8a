/*
 * Renders one camera event row: its time and type, a thumbnail loaded through Glide, and a tap on
 * the thumbnail that starts playback through the repository. bind hides the play button and
 * updateDescription shows it again, so taps act only once a description has been applied. Each
 * load tags the ImageView with its URL, and the bitmap is set on the UI thread only if that tag
 * still matches, so a recycled row never shows a stale image.
 */
package com.renrilin.advantage.doorbell

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.doorbell.models.CameraEvent
import com.renrilin.advantage.myair5.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class DoorbellEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        event: CameraEvent,
        cameraRepository: BriririoRepository
    ) {
        val playButton = itemView.findViewById<ImageView>(R.id.vh_doorbell_play_button)
        playButton.visibility = View.INVISIBLE

        updateDescription(event.alarmType, event.timeEpocSeconds, event.durtTime)
        updateThumbnail(event.thumbnailPath)
        val thumbnailImageView = itemView.findViewById<ImageView>(R.id.vh_doorbell_thumbnail)
        thumbnailImageView.setOnClickListener { view ->
            onThumbnailClick(playButton, cameraRepository, event, view)
        }
    }

    private fun onThumbnailClick(
        playButton: ImageView,
        cameraRepository: BriririoRepository,
        event: CameraEvent,
        v: View
    ) {
        // Taps do nothing while the play button is hidden; when it is visible, playback starts
        // and, if an ActivityMain instance exists, its tab selection is changed.
        if (playButton.visibility == View.VISIBLE) {
            cameraRepository.startPlayback(event)
            ActivityMain.getInstance()?.selectAppsTab(2, false)
        }
    }

    fun updateDescription(alarmType: String, timeEpocSeconds: Int, durtTime: Int) {
        Timber.d("updateDescription - $alarmType")

        // The value is converted to Long before multiplying, so epoch seconds such as
        // 1,700,000,000 do not overflow Int when scaled to milliseconds.
        val date = Date(timeEpocSeconds.toLong() * 1000)

        // Uses a 12-hour clock with an AM/PM marker in the device time zone, so 14:05 shows as
        // 02:05 PM.
        val simpleDateFormat = SimpleDateFormat("hh:mm aa")
        simpleDateFormat.timeZone = TimeZone.getDefault()
        val time = simpleDateFormat.format(date)

        // Only the exact string "10" counts as motion; every other value, including an empty one,
        // falls through to the doorbell icon and label.
        val typeString = when (alarmType) {
            "10" -> {
                // Motion
                itemView.findViewById<ImageView>(R.id.imageMotionEventType)?.visibility =
                    View.VISIBLE
                itemView.findViewById<ImageView>(R.id.imageDoorbellEventType)?.visibility =
                    View.INVISIBLE
                "Motion"
            }

            else -> {
                // doorbell
                itemView.findViewById<ImageView>(R.id.imageMotionEventType)?.visibility =
                    View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.imageDoorbellEventType)?.visibility =
                    View.VISIBLE
                "Doorbell"
            }
        }

        itemView.findViewById<TextView>(R.id.vh_doorbell_title)?.text = time
        itemView.findViewById<TextView>(R.id.vh_doorbell_event_type_text)?.text = typeString
        itemView.findViewById<ImageView>(R.id.vh_doorbell_play_button).visibility = View.VISIBLE
    }

    fun updateThumbnail(thumbnailUrl: String?) {
        Timber.d("updateThumbnail - $thumbnailUrl")
        val thumbnailImageView = itemView.findViewById<ImageView>(R.id.vh_doorbell_thumbnail)
        // Clearing the image first keeps a recycled row from showing the previous thumbnail while
        // the new load runs.
        thumbnailImageView.setImageDrawable(null)
        thumbnailImageView.setTag(R.id.vh_doorbell_thumbnail, thumbnailUrl)
        // submit() loads into no view, so the bitmap is only ever set by ThumbnailRequestListener.
        Glide.with(itemView.context)
            .asBitmap()
            .load(thumbnailUrl)
            .listener(ThumbnailRequestListener(thumbnailImageView))
            .submit()
    }

    class ThumbnailRequestListener(val imageView: ImageView) : RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            Timber.d("onLoadFailed")
            // Returning false lets Glide carry on with its normal failure handling, and the
            // ImageView stays cleared.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Handle the Bitmap
            resource?.let { originalBitmap ->
                var result = originalBitmap
                // A 640x480 (4:3) frame is rescaled to 640x360 (16:9); other sizes are shown as
                // delivered.
                if (originalBitmap.width == 640 && originalBitmap.height == 480) {
                    result = Bitmap.createScaledBitmap(originalBitmap, 640, 360, true)
                }
                ActivityMain.getInstance()?.runOnUiThread {
                    // model is the URL this request loaded; if the row has since been tagged with
                    // a different URL, the bitmap is dropped.
                    if (imageView.getTag(R.id.vh_doorbell_thumbnail) == model) {
                        setBitmap(imageView, result)
                    }
                }
            }
            // Returning true marks the resource as handled, so Glide does not pass it on to its
            // own target.
            return true
        }

        private fun setBitmap(imageView: ImageView, result: Bitmap) {
            imageView.setImageBitmap(result)
        }
    }


}
