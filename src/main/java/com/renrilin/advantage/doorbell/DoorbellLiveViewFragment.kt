/*
 * Shows one camera's video in a TextureView that is added on resume and removed on pause. onResume
 * finds the selected controller, waits for it to report online, then starts live or playback view;
 * onPause clears the subscriptions, closes any open audio and stops playback. The buttons pan the
 * camera, open one audio route at a time and, in playback mode, save the selected event's clip.
 * Every action looks up the selected controller afresh and does nothing without one.
 */
package com.renrilin.advantage.doorbell

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.myair5.R
import app.di2.subscribeObservableMain
import app.di2.subscribeSingleMain
import app.di2.subscribeSingleMainOnError
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.get
import timber.log.Timber

/**
 * Apps page 2 (and the screen ActivityDoorBell opens): the selected camera's live view, or the
 * selected event's clip when the repository is in playback mode, with talk, listen, pan and save.
 */
class DoorbellLiveViewFragment : BaseFragment() {

    /**
     * Both are resolved from Koin when the fragment is constructed.
     */
    private val cameraRepository: BriririoRepository = get()
    private val doorbellService: DoorbellService = get()
    /**
     * Holds every subscription. onPause clears it rather than disposing it, so it can take new
     * ones on the next resume.
     */
    private val disposables = CompositeDisposable()
    private val positionKey = "position"

    private lateinit var videoContainer: FrameLayout
    private lateinit var statusText: TextView
    private lateinit var talkButton: Button
    private lateinit var listenButton: Button
    private lateinit var saveButton: Button
    /**
     * Non-null only between onResume and onPause, and only when a controller was found.
     */
    private var textureView: TextureView? = null
    /**
     * The route last reported open, or null; at most one route is open at a time.
     */
    private var openAudio: AudioRoute? = null

    /**
     * Replaces the whole arguments bundle, so other arguments such as calledFromActivityDoorBell
     * must be put after this call.
     */
    fun withPosition(position: Int): DoorbellLiveViewFragment {
        arguments = Bundle().apply { putInt(positionKey, position) }
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_doorbell_live_view, container, false)
        videoContainer = view.findViewById(R.id.live_view_container)
        statusText = view.findViewById(R.id.live_view_status)
        talkButton = view.findViewById(R.id.btnTalk)
        listenButton = view.findViewById(R.id.btnListen)
        saveButton = view.findViewById(R.id.btnSaveClip)
        view.findViewById<Button>(R.id.btnBack).setOnClickListener { goBack() }
        view.findViewById<Button>(R.id.btnPanLeft).setOnClickListener { pan(PanDirection.TurnLeft) }
        view.findViewById<Button>(R.id.btnPanRight).setOnClickListener { pan(PanDirection.TurnRight) }
        talkButton.setOnClickListener { toggleAudio(AudioRoute.Intercom) }
        listenButton.setOnClickListener { toggleAudio(AudioRoute.Listen) }
        saveButton.setOnClickListener { saveClip() }
        return view
    }

    override fun onResume() {
        super.onResume()
        val controller = cameraRepository.findSelectedController()
        val playback = cameraRepository.viewMode == BriririoRepository.ViewMode.PLAY_BACK
        // Set before the controller check, so the button matches the mode even with no camera
        // selected.
        saveButton.visibility = if (playback) View.VISIBLE else View.GONE
        if (controller == null) {
            statusText.text = getString(R.string.doorbell_no_camera_selected)
            return
        }
        statusText.text = getString(R.string.doorbell_connecting, controller.name)
        // A new view on each resume, since onPause removes the old one.
        val view = doorbellService.createTextureView(requireContext())
        textureView = view
        videoContainer.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The stream starts once the camera reports it is online.
        disposables.add(subscribeObservableMain(controller.onlineSubject.filter { it }.take(1)) {
            controller.initVideoParams(view, videoContainer)
            val started = if (playback) controller.startPlaybackView(cameraRepository.selectedEvent) else controller.startLiveView()
            // On success the status shows just the controller's name; on error it shows the
            // failure text.
            disposables.add(started.subscribeSingleMainOnError({ statusText.text = controller.name }, { e ->
                Timber.e(e)
                statusText.text = getString(R.string.doorbell_stream_failed)
            }))
        })
        // Connects after subscribing, so an online report that the connection causes reaches the
        // filter above.
        controller.connectToCamera()
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
        val controller = cameraRepository.findSelectedController()
        // Not added to disposables, which were just cleared, so the stop runs on its own to
        // completion.
        openAudio?.let { route -> controller?.stopAudio(route)?.subscribe({}, { Timber.e(it) }) }
        openAudio = null
        controller?.stopPlayback()
        textureView?.let { videoContainer.removeView(it) }
        textureView = null
    }

    private fun pan(direction: PanDirection) {
        val controller = cameraRepository.findSelectedController() ?: return
        // The pan result is only logged.
        disposables.add(subscribeSingleMain(controller.rotateCamera(direction)) { Timber.d("pan $direction: $it") })
    }

    /** Opens talk or listen audio; a second tap on the same button closes it. */
    private fun toggleAudio(route: AudioRoute) {
        val controller = cameraRepository.findSelectedController() ?: return
        val open = openAudio
        // Any tap while a route is open closes that route, whichever button was tapped: tapping
        // listen during talk ends talk and does not start listening.
        if (open != null) {
            // Cleared before the stop completes, so the next tap starts a route again.
            openAudio = null
            disposables.add(subscribeSingleMain(controller.stopAudio(open)) { Timber.d("audio $open closed") })
        } else {
            // openAudio is set only when the start reports true; a tap while a start is pending
            // starts another one.
            disposables.add(subscribeSingleMain(controller.startAudioListen(route)) { opened ->
                if (opened) openAudio = route
            })
        }
    }

    private fun saveClip() {
        val controller = cameraRepository.findSelectedController() ?: return
        // Saves the clip of the repository's selected event, and the status shows whether it was
        // saved.
        disposables.add(subscribeSingleMain(controller.recordPlayback(requireContext(), cameraRepository.selectedEvent)) { saved ->
            statusText.text = getString(if (saved) R.string.doorbell_clip_saved else R.string.doorbell_clip_failed)
        })
    }

    private fun goBack() {
        // When opened from ActivityDoorBell, brings ActivityMain to the front and clears the
        // activities above it; otherwise switches to apps tab 0 in place.
        if (arguments?.getBoolean("calledFromActivityDoorBell", false) == true) {
            val intent = Intent(context, ActivityMain::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            ActivityMain.getInstance()?.selectAppsTab(0, false)
        }
    }
}
