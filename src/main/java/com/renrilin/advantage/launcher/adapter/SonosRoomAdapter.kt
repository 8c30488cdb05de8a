/*
 * Binds a list of Sonos rooms to RecyclerView rows, each showing the room name, transport state,
 * track title, artist, album art and volume, and sending play, pause, skip and volume commands to
 * the SonosRepository. Each bind subscribes to the repository's streams on the io scheduler and
 * applies updates on the main thread. Every subscription is recorded twice, in the row's own list
 * and in the adapter-wide CompositeDisposable, so rebinding a holder drops only that row's old
 * streams while clearRooms or detaching drops them all. Until setRooms is given a list, rooms
 * stays null and the adapter reports zero rows.
 */
package com.renrilin.advantage.launcher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.sonos.Sonos
import com.renrilin.advantage.sonos.SonosRepository
import com.renrilin.advantage.sonos.TransportState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.Arrays

class SonosRoomAdapter(context: Context?,
                       private val layoutId: Int) :
    RecyclerView.Adapter<SonosRoomAdapter.RoomViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Null until setRooms. getItemCount treats null as zero rows, and clearRooms resets this to an
     * empty list rather than to null.
     */
    private var rooms: MutableList<Sonos>? = null
    /**
     * Resolved from Koin when the adapter is constructed, so a SonosRepository definition must
     * already be registered by then.
     */
    private val controller: SonosRepository = KoinJavaComponent.get(SonosRepository::class.java)
    /**
     * Holds every subscription from every bound row. It is cleared rather than disposed, so the
     * adapter can subscribe again after clearRooms or a detach.
     */
    private val disposables = CompositeDisposable()

    /**
     * When the RecyclerView lets go of the adapter, all row subscriptions are disposed so no
     * stream keeps writing into views that are gone.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        Timber.d("detached from recycler view")
        disposables.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val itemView = inflater.inflate(layoutId, parent, false)
        return RoomViewHolder(itemView)

    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter. A
     * null argument throws at the !!. Old subscriptions are not cleared here; they are replaced as
     * notifyDataSetChanged rebinds each visible holder.
     */
    fun setRooms(rooms: MutableList<Sonos>?) {
        this.rooms = ArrayList(rooms!!)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return rooms?.size ?: 0
    }

    /**
     * Disposes every row subscription before emptying the list, so views stop receiving updates
     * for rooms that are no longer shown.
     */
    fun clearRooms() {
        disposables.clear()
        this.rooms = mutableListOf()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {

        if (rooms != null) {
            val room = rooms!![position]
            // A recycled holder still carries the subscriptions of the room it showed before.
            // CompositeDisposable.remove also disposes them, so that room's updates cannot
            // overwrite this row.
            holder.rowDisposables.forEach { disposables.remove(it) }
            holder.rowDisposables.clear()

            // Set values
            holder.nameText.text = room.roomName

            // Only PLAYING, STOPPED and PAUSED_PLAYBACK change the buttons. Any other state leaves
            // the last shown look in place.
            var disposable = controller.observeTransportState(room)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { status -> Timber.d("Status changed: " + status.toString()) }
                .subscribe( { status ->
                    if (status == TransportState.PLAYING) {
                        showPlaying(holder)
                    } else if (status == TransportState.STOPPED ||
                        status == TransportState.PAUSED_PLAYBACK) {
                        showStopped(holder)
                    }
                }   ,  { error ->
                    Timber.d("error: " + Arrays.toString(error.stackTrace))
                }   )

            // Subscriptions stay alive until clearRooms, detach from the RecyclerView, or the next
            // bind of this holder.
            track(holder, disposable)

            // Click listeners
            holder.playButton.setOnClickListener {
                // The row switches to the playing look at once rather than waiting for the
                // transport stream to report it.
                controller.play(room)
                showPlaying(holder)
            }
            holder.stopButton.setOnClickListener {
                controller.pause(room)
                showStopped(holder)
            }
            holder.nextButton.setOnClickListener {
                controller.skipToNext(room)
            }
            holder.rewindButton.setOnClickListener {
                controller.skipToPrevious(room)
            }

            // The title, artist and album-art pipelines below each subscribe to this stream
            // separately.
            var positionInfo = controller.observePositionInfo(room)

            disposable = positionInfo
                .map { it.title }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { title ->
                    if (title.isEmpty()) {
                        // An empty title shows a fixed placeholder instead of a blank line.
                        holder.categoryText.text = "No music selected"
                    } else {
                        holder.categoryText.text = title
                    }
                }   ,  { error -> Timber.d("error: " + Arrays.toString(error.stackTrace)) }    )

            track(holder, disposable)

            disposable = positionInfo
                .map { it.creator }
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ artist ->
                    holder.artistText.text = artist
                }    , {  error -> Timber.d(TAG, "error: " + Arrays.toString(error.stackTrace)) } )

            track(holder, disposable)

            // The observeOn(io) before flatMap makes getAlbumArt run on the io scheduler. A
            // null uri throws at the !! and ends this stream through the error handler, so no
            // later art is shown for this row.
            disposable = positionInfo
                .map { it.albumArtUri }
                .distinctUntilChanged()
                .observeOn(Schedulers.io())
                .flatMap { uri ->
                    controller.getAlbumArt(room, uri!!)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { bitmap ->
                    holder.albumArtImage.setImageBitmap(bitmap)
                }   ,  { error -> Timber.d(TAG, "error: " + Arrays.toString(error.stackTrace)) }   )

            track(holder, disposable)

            disposable = controller.observeVolume(room)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    // A null volume throws at the !! and goes to the error handler, which ends
                    // volume updates for this row.
                    volume ->
                    holder.volumeSeekBar.progress = volume!!
                }   ,  {
                    error ->
                    Timber.d(TAG, "error: " + Arrays.toString(error.stackTrace))
                }   )

            track(holder, disposable)

            // A new listener on each bind replaces the previous one, so the captured room is
            // always the room now bound to this holder.
            holder.volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                var progress = 0

                override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                    // Changes made in code, such as the volume stream setting progress, are
                    // ignored so they do not echo back as setVolume calls.
                    if (!fromUser) return
                    // Volume moves in steps of 2
                    progress = value / 2 * 2
                    // Integer division rounds down to an even value: a drag to 37 sends 36, and 36
                    // stays 36.
                    controller.setVolume(room, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

        } else {
            // Covers the case of data not being ready yet.
            holder.nameText.text = "Empty"
        }
    }

    /**
     * Looks up each row view once, so binding does not repeat findViewById.
     */
    inner class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tvSonosName)
        val artistText: TextView = itemView.findViewById(R.id.tvSonosArtist)
        val playButton: Button = itemView.findViewById(R.id.btnPlay)
        val stopButton: Button = itemView.findViewById(R.id.btnStop)
        val playImage: ImageView = itemView.findViewById(R.id.btnPlayImage)
        val pauseImage: ImageView = itemView.findViewById(R.id.btnPauseImage)
        val nextButton: Button = itemView.findViewById(R.id.btnNext)
        val rewindButton: Button = itemView.findViewById(R.id.btnRewind)
        val categoryText: TextView = itemView.findViewById(R.id.tvCategory)
        val albumArtImage: ImageView = itemView.findViewById(R.id.imgAppIcon)
        val volumeSeekBar: SeekBar = itemView.findViewById(R.id.sbVolume)
        /**
         * Subscriptions from this holder's latest bind, kept so that the next bind can dispose
         * exactly these.
         */
        val rowDisposables = mutableListOf<Disposable>()

        init {
            // The seek bar's maximum is set to 100. The volume stream moves it to the real level
            // once it emits.
            volumeSeekBar.progress = 0
            volumeSeekBar.incrementProgressBy(2)
            volumeSeekBar.max = 100
        }
    }

    companion object {
        private val TAG = SonosRoomAdapter::class.java.simpleName
    }

    /**
     * Each subscription goes in both places. The row list lets onBindViewHolder drop one row's
     * streams, and the composite lets clearRooms and detach drop all of them.
     */
    private fun track(holder: RoomViewHolder, disposable: Disposable) {
        holder.rowDisposables.add(disposable)
        disposables.add(disposable)
    }

    /**
     * Play and pause controls share one spot. The playing look shows only the stop button and
     * pause icon, and showStopped does the reverse.
     */
    private fun showPlaying(holder: RoomViewHolder) {
        holder.playButton.visibility = View.INVISIBLE
        holder.playImage.visibility = View.INVISIBLE
        holder.stopButton.visibility = View.VISIBLE
        holder.pauseImage.visibility = View.VISIBLE
    }

    private fun showStopped(holder: RoomViewHolder) {
        holder.playButton.visibility = View.VISIBLE
        holder.playImage.visibility = View.VISIBLE
        holder.pauseImage.visibility = View.INVISIBLE
        holder.stopButton.visibility = View.INVISIBLE
    }
}
