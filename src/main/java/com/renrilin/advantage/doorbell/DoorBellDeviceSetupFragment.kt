package com.renrilin.advantage.doorbell

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.aircon.ViewPowerToggleButton
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import app.di2.subscribeMaybeIo
import app.di2.subscribeMaybeMain
import app.di2.subscribeObservableIo
import app.di2.subscribeSingleIo
import app.di2.subscribeViewClicks

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import org.koin.android.ext.android.get

class DoorBellDeviceSetupFragment : BaseFragment(), ViewPowerToggleButton.OnChangeListener {

    companion object {


        private const val positionKey = "position"


        /**
         * set keyboardVisible and call setDeleteButtonVisible if keyboard visibility has changed
         *
         */
        private fun checkKeyboardVisibility(view: View, fragment: DoorBellDeviceSetupFragment) {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            val screenHeight = view.rootView.height

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - r.bottom
            // The keyboard counts as open only when it covers more than 15% of the root view. On a
            // 2000 px tall root, a visible frame ending at 1200 gives 800 px, which is above the
            // 300 px limit, so the keyboard is open. A 100 px navigation bar stays below the limit
            // and counts as closed.
            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                if (!fragment.keyboardVisible) {
                    fragment.keyboardVisible = true
                    fragment.setDeleteButtonVisible(true)
                }
            }
            else {
                // keyboard is closed
                if (fragment.keyboardVisible) {
                    fragment.keyboardVisible = false
                    fragment.setDeleteButtonVisible(false)
                }
            }
        }

        /**
         * query the image orientation mode of the controller and update the flip button
         */
        private fun queryFlipOrientation(fragment: DoorBellDeviceSetupFragment, controller: BriririoController, it: Boolean) {

            // on query complete
            fragment.disposables.add(controller.queryImageRotateValue().subscribeMaybeMain {

                // show image flip button
                fragment.setFlipButtonVisible(true)

                Timber.d("image orientation has been queried - result: $it")
                // Any nonzero reply is shown as flipped. onStateChanged sends 3 for flipped and 0
                // for normal.
                if (it.toInt() == 0) {
                    // set button normal
                    fragment.flipImageButton.setState(ViewPowerToggleButton.STATE_OFF)
                }
                else {
                    // set button flip
                    fragment.flipImageButton.setState(ViewPowerToggleButton.STATE_ON)
                }
            })
        }

        private fun handleSensitivityQuery(fragment: DoorBellDeviceSetupFragment, controller: BriririoController, it: Boolean) {
            fragment.disposables.add(controller.queryNotificationOrDetectionSensitivity().subscribeMaybeMain {
                // show sensitivity slider
                Timber.d("sensitivity has been queried - result: $it")
                // Setting progress here only updates the stored value in SensitivityListener.
                // setSensitivity is sent only from onStopTrackingTouch, so the queried value is
                // never written back to the camera.
                fragment.sensitivitySeekBar.progress = it
                fragment.setSensitivityVisible(true)

            })
        }

        private fun queryFilterValue(fragment: DoorBellDeviceSetupFragment, controller: BriririoController, it: Boolean) {

            // on query complete
            fragment.disposables.add(controller.queryEventFilterValue().subscribeMaybeMain {

                // show person event filter button
                fragment.setPersonEventFilterVisible(true)

                Timber.d("eventFilter has been queried - result: $it")
                // Any nonzero reply is shown as person only. onStateChanged sends 1 for person
                // only and 0 for all events.
                if (it.toInt() == 0) {
                    // set button to all events filter
                    fragment.personOnlyEventFilterButton.setState(ViewPowerToggleButton.STATE_OFF)
                }
                else {
                    // set button to person only filter
                    fragment.personOnlyEventFilterButton.setState(ViewPowerToggleButton.STATE_ON)
                }
            })
        }
    }

    private lateinit var thumbnailImageView: ImageView
    private lateinit var nameEditText: EditText
    private lateinit var backButton: Button
    private lateinit var deleteButton: Button
    private lateinit var sensitivitySeekBar: SeekBar
    private lateinit var deleteCameraButton: Button
    private lateinit var flipImageButton : ViewPowerToggleButton
    private lateinit var imageFlipTextView: TextView
    private lateinit var personOnlyEventFilterButton : ViewPowerToggleButton
    private lateinit var personEventOnlyTextView: TextView
    private lateinit var dialog: Dialog
    private lateinit var sensitivityProgressBar: ProgressBar
    private val disposables = CompositeDisposable()
    private val viewModel: BriririoRepository = get()
    private var keyboardVisible = false


    /**
     * listens for complete sensitivity value choices and then send changes to the viewModel
     */
    private inner class SensitivityListener : SeekBar.OnSeekBarChangeListener {
        var progress = 0
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            Timber.d("onProgressChanged")
            this.progress = progress
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            Timber.d("onStartTrackingTouch $progress")
        }

        /**
         * The value is sent once, when the drag ends, so one slide produces one write instead of
         * one per step.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            Timber.d("onStopTrackingTouch $progress")
            viewModel.setSensitivity(progress).subscribeMaybeIo {
                    Timber.d("set Sensitivity")
            }
        }
    }

    /**
     * save the argument into the bundle of this fragment and return the fragment with the added
     * arguments
     */
    fun withPosition(position: Int): DoorBellDeviceSetupFragment {
        val bundle = Bundle()
        // Arguments set on the fragment are kept by the framework when it is recreated.
        bundle.putInt(positionKey, position)
        this.arguments = bundle
        return this
    }

    /**
     * update the camera name in the name editor
     */
    fun showCameraName(name: String) {
        Timber.d("updateName - $name")
        nameEditText.setText(name)
    }

    /**
     * a toggle button has been pressed - send the new image orientation or event filter setting
     * to the controller
     */
    override fun onStateChanged(view: ViewPowerToggleButton) {
        // Both toggle buttons share this listener, so the button is picked by view id.
        if (view.id == R.id.btnToggleImageOrientation) {

            if (flipImageButton.getState() == ViewPowerToggleButton.STATE_ON) {

                //  send flipped orientation image to controller
                Timber.d("send flipped orientation image")
                // With no selected controller, the chain stops at null and nothing is sent.
                viewModel.findSelectedController()
                    ?.setImageOrientationMode(3)
                    ?.subscribeMaybeMain {
                        if (it)  {

                            // image orientation flip has successfully changed
                            Timber.d("setting ImageOrientation flip success")
                        } else {
                            // image orientation has failed to be set on the controller
                            Timber.d("setting ImageOrientation flip failed")
                        }
                    }

            } else {

                //  send normal orientation image
                Timber.d("send normal orientation image")
                viewModel.findSelectedController()
                    ?.setImageOrientationMode(0)
                    ?.subscribeMaybeMain {
                        if (it)  {

                            // image orientation normal has successfully changed
                            Timber.d("setting ImageOrientation normal success")
                        } else {

                            // image orientation has failed to be set on the controller
                            Timber.d("setting ImageOrientation normal failed")
                        }
                    }

            }

        } else if (view.id == R.id.btnPersonEventOnly) {

            // the event filter has been changed to all events
            if (personOnlyEventFilterButton.getState() == ViewPowerToggleButton.STATE_OFF) {

               viewModel.findSelectedController()
                    ?.setEventFilter(0)
                    ?.subscribeMaybeMain {
                        if (it) {

                            // filter changed to motion event success
                            Timber.d("setting EventFilter to motion success")
                        } else {

                            // setting filter to motion event has failed
                            Timber.d("setting EventFilter to motion failed")
                        }
                    }
            } else {

                //  send person only event filter
                Timber.d("send person event filter")
                viewModel.findSelectedController()
                    ?.setEventFilter(1)
                    ?.subscribeMaybeMain {
                        if (it) {

                            // filter changed to person event success
                            Timber.d("setting EventFilter to person success")
                        } else {

                            // setting filter to person event has failed
                            Timber.d("setting EventFilter to person failed")
                        }
                    }

            }
        }
    }


    /**
     * dismiss the delete camera dialog
     */
    private fun dismissDialog() {
        dialog.dismiss()
    }


    /**
     * remove the selected camera, dismiss the dialog and return to the device list
     */
    private fun onDeleteConfirmed(@Suppress("UNUSED_PARAMETER") view: View?) {

        // With no selected id, or a repository that is not a BriririoRepositoryTSP, nothing is
        // removed, but the dialog still closes and the app still returns to the apps tab.
        val cameraId = viewModel.selectedDeviceId
        if (cameraId != null ) {
            val deleteCameraWithIdSingle = (viewModel as? BriririoRepositoryTSP)?.removeCamera(cameraId)
            deleteCameraWithIdSingle?.let {
                subscribeSingleIo(it) { // consume result
                    Timber.d("Camera removed")
                }
            }
        }
        closeDialog()
        ActivityMain.getInstance()?.selectAppsTab(0, false)
    }

    /**
     * show or hide the image flip button
     */
    private fun setFlipButtonVisible(state: Boolean) {
        // INVISIBLE keeps the button's space, so the layout does not shift when it appears.
        // Disabling it stops toggles before the state is known.
        if (state)
            flipImageButton.visibility = View.VISIBLE
        else
            flipImageButton.visibility = View.INVISIBLE

        flipImageButton.isEnabled = state
    }

    /**
     * show or hide the person only event filter button
     */
    private fun setPersonEventFilterVisible(state: Boolean) {
        if (state)
            personOnlyEventFilterButton.visibility = View.VISIBLE
        else
            personOnlyEventFilterButton.visibility = View.INVISIBLE

        personOnlyEventFilterButton.isEnabled = state
    }

    /**
     * show the sensitivity seekbar, or the sensitivity progress bar while it is hidden
     */
    private fun setSensitivityVisible(state: Boolean) {
        // The progress bar takes the slider's place while the value is unknown and is removed with
        // GONE once the value arrives.
        if (state) {
            sensitivitySeekBar.visibility = View.VISIBLE
            sensitivityProgressBar.visibility = View.GONE
        } else {
            sensitivitySeekBar.visibility = View.INVISIBLE
            sensitivityProgressBar.visibility = View.VISIBLE
        }

        sensitivitySeekBar.isEnabled = state
    }

    /**
     * hide the delete button while the keyboard is open
     */
    private fun setDeleteButtonVisible(keyboardVisible : Boolean) {
        if (keyboardVisible)
            deleteButton.visibility = View.GONE
        else
            deleteButton.visibility = View.VISIBLE

    }

    /**
     * display a dialog asking to confirm the deletion of the camera
     */
    @SuppressLint("InflateParams")
    private fun showDeleteDialog() {

        //  custom dialog
        dialog = Dialog(requireContext())
        // requestWindowFeature must run before setContentView. Android throws if a feature is
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_snapshot_edit)
        // The transparent window background lets the dialog layout's own background show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)


        val deviceName = "delete camera"

        // updating the title of the dialog box
        val dialogTitle = dialog.findViewById<View>(R.id.dialog_title) as TextView
        dialogTitle.text = deviceName

        synchronized(MasterStore::class.java) {

            // delete button logic
            val btnDelete = dialog.findViewById<View>(R.id.btnDelete) as Button
            btnDelete.visibility = View.VISIBLE
            btnDelete.text = "delete"

            // hide the edit program button
            (dialog.findViewById<View>(R.id.btnEditProgram) as Button).visibility = View.GONE

            val dialogDescription = dialog.findViewById<View>(R.id.renameDescription) as TextView
            dialogDescription.text = "are you sure? You will need to reset your camera as well."

            // delete the camera once confirmed
            btnDelete.setOnClickListener { view -> onDeleteConfirmed(view) }
        }

        // cancel button logic
        val btnCancel = dialog.findViewById<View>(R.id.btnCancel) as Button
        btnCancel.text = "cancel"
        btnCancel.setOnClickListener { view -> onCancelClicked(view) }

        // Outside taps do not close the dialog. It closes through the cancel or delete buttons, or
        // through the back key.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

    }

    /**
     * close the delete dialog
     */
    private fun onCancelClicked(@Suppress("UNUSED_PARAMETER") view: View?) {

        closeDialog()
    }

    /**
     * close the delete dialog
     */
    private fun closeDialog() {

        dismissDialog()

    }

    /**
     * loads the thumbnail specified by the given image url.
     *
     * 640x480 images are scaled to 640x360
     */
    private fun loadThumbnail(imageUrl: String?) {
        Timber.d("updateThumbnail - $imageUrl")
        // using Glide library to display the image
        val listener = object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                Timber.d("onLoadFailed")
                // Returning false leaves failure handling to Glide.
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // A 640x480 (4:3) frame is resized to 640x360 (16:9), which squeezes it
                // vertically. Frames of any other size are shown unchanged.
                if (resource != null) {
                    val scaledResource: Bitmap?
                    if (resource.width == 640 && resource.height == 480)
                        scaledResource = Bitmap.createScaledBitmap(resource, 640, 360, true)
                    else
                        scaledResource = resource

                    // With no current activity, the thumbnail is left as it was.
                    ActivityMain.getInstance()?.runOnUiThread {
                        thumbnailImageView.setImageBitmap(scaledResource)
                    }
                }
                // Returning true stops Glide from passing the resource on to the target, so only
                // the bitmap set above is shown.
                return true
            }
        }
        Glide.with(thumbnailImageView.context)
            .asBitmap()
            .load(imageUrl)
            .listener(listener)
            .submit()
    }

    /**
     * create the fragment view and store references to its views
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // inflate the device setup layout and store references of the views
        val view = inflater.inflate(R.layout.fragment_doorbell_device_setup, container, false)

        sensitivityProgressBar = view.findViewById(R.id.progressBarSensitivity)
        deleteButton = view.findViewById(R.id.btnDeleteCamera)

        thumbnailImageView = view.findViewById(R.id.vh_doorbell_thumbnail)
        // clipToOutline needs API 21, which is why onCreateView carries @RequiresApi. It clips the
        // image to the view's outline.
        thumbnailImageView.clipToOutline = true

        nameEditText = view.findViewById(R.id.edtName)
        backButton = view.findViewById(R.id.btnBack)
        // This reads the same view id as deleteButton, so both fields hold one view: one is used
        // for visibility, the other for clicks.
        deleteCameraButton = view.findViewById(R.id.btnDeleteCamera)

        flipImageButton = view.findViewById(R.id.btnToggleImageOrientation)
        flipImageButton.setOverrideBackgroundModeColourEnabled(true)
        flipImageButton.setOverrideBackgroundModeColourScheme(ViewPowerToggleButton.OverrideScheme.myview)
        flipImageButton.let {
            it.setOnChangeListener(this)
        }
        imageFlipTextView = view.findViewById(R.id.imageOrientationTest)

        personOnlyEventFilterButton = view.findViewById(R.id.btnPersonEventOnly)
        personOnlyEventFilterButton.setOverrideBackgroundModeColourEnabled(true)
        personOnlyEventFilterButton.setOverrideBackgroundModeColourScheme(ViewPowerToggleButton.OverrideScheme.myview)

        personOnlyEventFilterButton.let {
            it.setOnChangeListener(this)
        }

        personEventOnlyTextView = view.findViewById(R.id.personEventOnlyText)

        // hide the delete button when the keyboard is opened
        view.viewTreeObserver.addOnGlobalLayoutListener {
            checkKeyboardVisibility(view, this)
        }

        // displaying the sensitivity setting
        sensitivitySeekBar = view.findViewById(R.id.sbSensitivity)
        return view
    }

    /**
     * Called when the Fragment is paused - release the subscriptions and listeners
     */
    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        val activity = ActivityMain.getInstance()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Clearing the subscriptions stops the online and query callbacks from touching views
        // after pause. onResume subscribes again.
        disposables.clear()
        // When the screen is being removed, the selection is cleared, so a later onResume without
        // a new selection finds no device and loads no name or thumbnail.
        if (isRemoving) viewModel.selectedDeviceId = null
        // The listeners are removed here and set again in onResume.
        nameEditText.setOnEditorActionListener(null)
        sensitivitySeekBar.setOnSeekBarChangeListener(null)
    }

    /**
     * Called When the Fragment is resumed -
     *
     * Set the name of the camera in the name editor
     * Register the change listener for the name editor
     */
    override fun onResume() {
        super.onResume()

        val activity = ActivityMain.getInstance()
        // The pan mode applies only while this screen is resumed. onPause sets the resize mode
        // back.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // user has selected individual camera to manage
        val deviceId = viewModel.selectedDeviceId
        if (deviceId != null) {
            // The name and thumbnail are filled in only if the selected id matches an entry in the
            // current camera list.
            val cameraDataList = viewModel.cameraDataSubject.value
            (cameraDataList?.firstOrNull { it.deviceId == deviceId })?.let {
                loadThumbnail(it.thumbnail)
                showCameraName(it.name)
            }
        }

        // show progress bar while query complete
        setSensitivityVisible(false)
        val controller1 = viewModel.findSelectedController()
        controller1?.let { controller ->
            controller.connectToCamera()
            disposables.add(
                controller
                    .onlineSubject
                    .subscribeObservableIo { handleSensitivityQuery(this, controller, it) }
            )

        }

        // hide the person event filter until its value has been queried
        setPersonEventFilterVisible(false)
        personEventOnlyTextView.visibility = View.INVISIBLE
        val controller2 = viewModel.findSelectedController()
        controller2?.let { controller ->

            controller.connectToCamera()

            // if this is the special model, query the current event filter setting
            if (controller.isSpecialModelC) {
                personEventOnlyTextView.visibility = View.VISIBLE

                // waiting for connectToCamera to finish
                disposables.add(
                    controller
                        .onlineSubject
                        .subscribeObservableIo { queryFilterValue(this, controller, it) }
                )
            }
        }

        // hide the flip button until the image orientation has been queried
        setFlipButtonVisible(false)
        imageFlipTextView.visibility = View.INVISIBLE
        val controller3 = viewModel.findSelectedController()
        controller3?.let { controller ->

            controller.connectToCamera()

            // if this is the special model, query the current flip setting
            if (controller.isSpecialModelC) {
                imageFlipTextView.visibility = View.VISIBLE

                disposables.add(
                    controller
                        .onlineSubject
                        .subscribeObservableIo { queryFlipOrientation(this, controller, it) }
                )
            }
        }

        // back button logic
        disposables.add(backButton.subscribeViewClicks {

            ActivityMain.getInstance()?.selectAppsTab(0, false)
        })

        // delete camera button logic
        disposables.add(deleteCameraButton.subscribeViewClicks {
            showDeleteDialog()
        })

        // editor listener to handle done button on the keyboard
        nameEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->

            // if the done key has been pressed
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                if ((actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) && v is EditText) {

                    // if the edit text is not empty
                    val edittext = v
                    val trimmedName = edittext.text.trim()
                    // An empty or whitespace-only name is ignored: the keyboard stays open and
                    // false lets the default action run.
                    if (trimmedName.isNotEmpty() && viewModel is BriririoRepositoryTSP) {

                        // The name is sent trimmed, so "  Front " becomes "Front".
                        viewModel.renameSelectedCamera(trimmedName.toString())

                        // close the keyboard
                        val imm =
                            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.hideSoftInputFromWindow(edittext.windowToken, 0)
                        nameEditText.clearFocus()
                        return@OnEditorActionListener true
                    }
                }
            }
            false
        })
        // Clearing focus here keeps the keyboard from opening when the screen resumes.
        nameEditText.clearFocus()


        // A new listener is made on each resume, and its stored progress is 0 until the first
        // progress change arrives.
        sensitivitySeekBar.setOnSeekBarChangeListener(SensitivityListener())

    }
}
