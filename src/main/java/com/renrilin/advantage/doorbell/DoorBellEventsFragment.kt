/*
 * Shows one day of doorbell camera events for the selected camera, newest first, with a date
 * picker that reaches back 14 days. Each onResume calls refreshData, which loads today or reloads
 * the stored startEpoch/endEpoch range, and subscribes the button clicks into pauseDisposables.
 * getEvents clears the list, starts a 20-second timeout and requests events. The result goes to
 * handleEvents, which cancels the timeout, sorts the events and submits them. onPause clears both
 * disposable containers, so click handlers and timers exist only while the fragment is resumed.
 */
package com.renrilin.advantage.doorbell

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.doorbell.models.CameraEvent
import com.renrilin.advantage.doorbell.models.CameraEvents
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

import permissions.PermissionFragmentHelper

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import app.di2.subscribeSingleMain

import org.koin.android.ext.android.get

import timber.log.Timber

class DoorBellEventsFragment : BaseFragment(), DatePicker.OnDateChangedListener {
    private lateinit var backButton: Button
    private lateinit var retryButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var cameraNameText: TextView
    private lateinit var selectDateButton: Button
    private lateinit var dateSelectedText: TextView
    private lateinit var textError: TextView
    /**
     * One dialog instance shared by both create methods; each call replaces its positive button
     * and message.
     */
    private var permissionDialog: AlertDialog? = null
    private val permissionFragmentHelper = PermissionFragmentHelper(this, 1)

    lateinit var cameraId: String
    /**
     * Local-day bounds in seconds since the epoch, read again by refreshData and the retry button;
     * onDatePicked sets them to 0 if parsing fails.
     */
    private var startEpoch: Int = 0
    private var endEpoch: Int = 0
    /**
     * Month is zero-based, as in Calendar and DatePicker; all three being 0 means no date has been
     * picked, which refreshData and showDatePickerDialog test for.
     */
    private var selectedDay = 0
    private var selectedMonth = 0
    private var selectedYear = 0
    private val repository: DoorbellService = get()
    private val cameraRepository: BriririoRepository = get()
    /**
     * Kotlin initializes properties in declaration order, so cameraRepository must stay above this
     * line to be set when the adapter is built.
     */
    private val eventsAdapter = DoorbellEventsAdapter(cameraRepository)
    /**
     * pauseDisposables holds the click subscriptions from onResume; timeoutDisposables holds
     * pending timeout timers.
     */
    private val pauseDisposables = CompositeDisposable()
    private val timeoutDisposables = CompositeDisposable()


    private val positionKey = "position"

    /**
     * The list is emptied first so old events don't stay visible. The timeout is armed before the
     * token and rid checks, so if either is null, the timer firing after 20 s is what ends the
     * loading state.
     */
    private fun getEvents(startEpochTime: Int, endEpochTime: Int) {
        eventsAdapter.submitList(emptyList())
        startTimeout()
        Timber.d("getEvents")
        val result = cameraRepository.getToken()
        if (result != null) {
            // Reads the system rid while holding the monitor on MasterStore's class object.
            synchronized(MasterStore::class.java) {
                val tspId = MasterStore.getInstance().masterData.system.rid
                if (tspId != null) {
                    if (tspId !== null) {
                        subscribeSingleMain(cameraRepository.getCameraEvents(result, tspId, startEpochTime, endEpochTime)) {
                            handleEvents(it)
                        }

                    } else {
                        Timber.d("tspId is null can't get the events")
                    }
                }
            }
        }
    }


    /**
     * Cancelling first stops a timer that is still pending from replacing the results with a
     * timeout error. Null events and an empty list both end in the "No activity found" message;
     * the empty case first submits the empty list.
     */
    private fun handleEvents(cameraEvents: CameraEvents) {
        cancelTimeout()
        progressBar.visibility = View.INVISIBLE
        Timber.d(cameraEvents.toString())
        val events = cameraEvents.events
        if (events != null) {
            Timber.d("Event count " + events.size)
             val result = events.sortedWith(
                EventTimeComparator()
            )

            eventsAdapter.submitList(result)
            if (events.isEmpty()) {
                showError("No activity found!")
            }
        } else {
            showError("No activity found")
        }
    }


    // Newest events first
    private class EventTimeComparator : Comparator<CameraEvent> {
        /**
         * The arguments are swapped to give descending order: events at 200 and 100 seconds sort
         * as 200, then 100.
         */
        override fun compare(a: CameraEvent, b: CameraEvent): Int =
            compareValues(b.timeEpocSeconds, a.timeEpocSeconds)
    }

    private fun loadToday() {
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)
        // Adding 1 turns the zero-based MONTH into a calendar month, so index 2 gives "3".
        // Unpadded fields still parse with "MM"/"dd" because "-" separates them from the other
        // numbers.
        val startTime = year.toString() + "-" + (month+1) + "-" + day + " 00:00:00"
        val endTime =  year.toString() + "-" + (month+1) + "-" + day + " 23:59:59"
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Parsing uses the default time zone, so the bounds cover the device's local day;
        // milliseconds divided by 1000 give seconds, and the two bounds are 86,399 seconds apart.
        val epocStart = formatter.parse(startTime)?.time?.div(1000)
        val epocEnd = formatter.parse(endTime)?.time?.div(1000)
        // Nothing is loaded if either bound is null; otherwise the bounds are stored in
        // startEpoch and endEpoch.
        if (epocStart != null && epocEnd != null) {
            startEpoch = epocStart.toInt()
            endEpoch = epocEnd.toInt()
            showLoading()
            selectDateButton.setText(getString(R.string.myview_activities_today_string))
            getEvents(epocStart.toInt(), epocEnd.toInt())
        }
    }

    private fun showLoading() {
        retryButton.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        textError.text = ""
    }

    private fun openMainActivity() {
        val intent = Intent(context, ActivityMain::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing ActivityMain to the front and finishes the
        // activities above it instead of creating a new copy.
        intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }


    /**
     * Called only from the dialog's OK button; it stores the picked day and that day's bounds,
     * then loads them.
     */
    private fun onDatePicked(picker: DatePicker) {
        Timber.d(picker.dayOfMonth.toString() + "/" + (picker.month + 1) + "/" + picker.year)
        selectedDay = picker.dayOfMonth
        selectedMonth = picker.month
        selectedYear = picker.year
        val startTime =
            picker.year.toString() + "-" + (picker.month + 1) + "-" + picker.dayOfMonth + " 00:00:00"
        val endTime =
            picker.year.toString() + "-" + (picker.month + 1) + "-" + picker.dayOfMonth + " 23:59:59"

        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val epocStart = formatter.parse(startTime)?.time
        startEpoch = epocStart?.div(1000)?.toInt() ?: 0
        val epocEnd = formatter.parse(endTime)
        endEpoch = epocEnd?.time?.div(1000)?.toInt() ?: 0
        Timber.d("startEpoch: $startEpoch")
        Timber.d("endEpoch: $endEpoch")
        showLoading()
        // check if today or not
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)
        // The button shows the "today" string when the pick is the current date. Otherwise it
        // shows day/month/two-digit year, e.g. day 5 with month index 2 gives "5/3/" plus the year
        // from epocEnd.
        if (selectedYear == year && selectedMonth == month && selectedDay == day){
            selectDateButton.setText(getString(R.string.myview_activities_today_string))
        } else {
            selectDateButton.setText(
                picker.dayOfMonth.toString() + "/" + (picker.month + 1) + "/" + SimpleDateFormat(
                    "yy"
                ).format(epocEnd)
            )
        }
        getEvents(startEpoch, endEpoch)
    }


    private fun showDatePickerDialog() {
        // The dialog can't be cancelled from outside, so only its OK and Cancel buttons close it.
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_events_date_picker)
        val picker = dialog.findViewById<DatePicker>(R.id.eventDatePicker)
        picker.setOnDateChangedListener(this)
        // The previous pick is restored only if one exists; otherwise the picker keeps its default
        // date.
        if (selectedYear != 0 || selectedMonth != 0 || selectedDay != 0) {
            picker.updateDate(selectedYear, selectedMonth, selectedDay)
        }
        // The selectable range runs from 14 days ago up to now.
        picker.minDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)
        picker.maxDate = System.currentTimeMillis()
        val okButton = dialog.findViewById<Button>(R.id.buttonOkEventDatePicker)
        okButton.setOnClickListener {
            onDatePicked(picker)
            dialog.dismiss()
        }
        val cancelButton = dialog.findViewById<Button>(R.id.buttonCancelEventDatePicker)
        // Cancel only dismisses, leaving the stored date and range unchanged.
        cancelButton.setOnClickListener {
            onDatePickerCancel(dialog, it)
        }
        dialog.show()
    }

    private fun onDatePickerCancel(
        dialog: Dialog,
        it: View
    ) {
        dialog.dismiss()
    }

    /**
     * Cancelling the timeout here stops a pending timer from showing a second error over this one.
     */
    private fun showError(error: String) {
        progressBar.visibility = View.INVISIBLE
        textError.text = error
        cancelTimeout()
        retryButton.visibility = View.VISIBLE
    }

    /**
     * With no selected camera, nothing is requested and an error code is shown. Otherwise today is
     * loaded if no date was picked, or the stored range is fetched again.
     */
    private fun refreshData() {
        showLoading()
        val camera = cameraRepository.getSelectedCamera()
        if (camera != null) {
            updateCameraName(camera.name)
            if (selectedYear == 0 && selectedMonth == 0 && selectedDay == 0) {
                loadToday()
            } else {
                getEvents(startEpoch, endEpoch)
            }
        } else {
            updateCameraName("Invalid data supplied")
            // The code's letter is T when hardwareInfo.isTsp() is true and N otherwise.
            showError("AA158" + (if (hardwareInfo.isTsp()) "T" else "N") + " Unable to load")
        }
    }

    /**
     * The timer emits once after 20 s and switches to the main thread before touching views.
     * Repeated calls each add a timer, and cancelTimeout disposes all of them.
     */
    private fun startTimeout() {
        val disposable = Observable.timer(20L, TimeUnit.SECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                showError("AA157" + (if (hardwareInfo.isTsp()) "T" else "N") + " Timeout")
            }
        timeoutDisposables.add(disposable)
    }

    private fun cancelTimeout() {
        // clear() disposes the timers but keeps the container usable for later adds, unlike
        // dispose().
        timeoutDisposables.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_doorbell_events_list, container, false)

        backButton = rootView.findViewById(R.id.btnBack)
        textError = rootView.findViewById(R.id.error_message)
        this.dateSelectedText = rootView.findViewById(R.id.text_date_selected)
        this.selectDateButton = rootView.findViewById(R.id.btnSelectDate)
        val recyclerView: RecyclerView = rootView.findViewById(R.id.fragment_events_rv)
        // The span count comes from integer resources: one for landscape, and in portrait one for
        // isTsp/isTspVariant hardware and one for the rest.
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = eventsAdapter
        val orientation = this.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.layoutManager = GridLayoutManager(context, this.resources.getInteger(R.integer.number_doorbell_events_horizontal))
        } else {
            if (hardwareInfo.isTsp() || hardwareInfo.isTspVariant()) {
                recyclerView.layoutManager = GridLayoutManager(context, this.resources.getInteger(R.integer.number_doorbell_events_portrait_tsp))
            } else {
                recyclerView.layoutManager = GridLayoutManager(context, this.resources.getInteger(R.integer.number_doorbell_events_portrait))
            }
        }

        retryButton = rootView.findViewById(R.id.retry_connection_button)
        progressBar = rootView.findViewById(R.id.progressBar)

        cameraNameText = rootView.findViewById(R.id.title)


        return rootView
    }



    /**
     * Creates the shared dialog on first use and then re-targets its "Request" button at this
     * permission; the same instance is returned each time.
     */
    fun createPermissionDialog(permission: String): AlertDialog? {
        if (permissionDialog == null) {
            permissionDialog =
                AlertDialog.Builder(context).setTitle("Permission Needs Explanation")
                    .create()
        }
        permissionDialog!!.setButton(
            DialogInterface.BUTTON_POSITIVE, "Request",
        ) { _: DialogInterface?, _: Int ->
            permissionFragmentHelper.requestPermissionAfterExplanation(
                permission
            )
        }
        permissionDialog!!.setMessage("Permission need explanation ($permission)")

        return permissionDialog
    }


    /**
     * Same shared dialog as createPermissionDialog, but its button requests the whole array and
     * the message shows permissionName.
     */
    fun createPermissionsDialog(permissions: Array<String>, permissionName: String): AlertDialog? {
        if (permissionDialog == null) {
            permissionDialog =
                AlertDialog.Builder(context).setTitle("Permission Needs Explanation")
                    .create()
        }
        permissionDialog!!.setButton(
            DialogInterface.BUTTON_POSITIVE, "Request",
        ) { _: DialogInterface?, _: Int ->
            permissionFragmentHelper.requestPermissionsAfterExplanation(
                permissions
            )
        }
        permissionDialog!!.setMessage("Permissions need explanation ($permissionName)")

        return permissionDialog
    }

    /**
     * Calendar.set(year, month, day) leaves the hour, minute and second as the current time.
     */
    fun DatePicker.toDate(): Date {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, dayOfMonth)
        return calendar.time
    }

    /**
     * Clearing here pairs with the subscriptions made in onResume, so a resume after a pause
     * doesn't stack duplicate click handlers.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("onPause")
        pauseDisposables.clear()
        cancelTimeout()
    }

    override fun onResume() {
        super.onResume()

        Timber.d("onResume")
        // Data is reloaded on every resume, not only on the first creation of the view.
        refreshData()
        // requireArguments() throws if no arguments bundle was set; a missing key defaults to
        // false.
        val isFromActivityDoorBell =
            requireArguments().getBoolean(
                "calledFromActivityDoorBell",
                false
            )
        if (isFromActivityDoorBell) {
            pauseDisposables.add(RxView.clicks(backButton).subscribe {
                openMainActivity()
            })
        } else {
            pauseDisposables.add(RxView.clicks(backButton).subscribe {
                ActivityMain.getInstance()?.selectAppsTab(0, false)
            })
        }

        pauseDisposables.add(RxView.clicks(this.selectDateButton).subscribe {
            showDatePickerDialog()
        })

        pauseDisposables.add(RxView.clicks(this.retryButton).subscribe {
             showLoading()
            // Retries with the range last stored by onDatePicked or loadToday.
            getEvents(startEpoch, endEpoch)
        })

    }

    /**
     * Called on an existing instance: it sets the arguments on this fragment and returns it. Only
     * "position" is stored, not the flag that onResume reads.
     */
    fun newInstance(index: Int): DoorBellEventsFragment {
        val args = Bundle()
        args.putInt(positionKey, index)
        arguments = args
        return this
    }

    fun updateCameraName(name: String) {
        Timber.d("updateName - $name")
        cameraNameText.text = name
    }

    /**
     * Left empty; the picked date is read only when OK is pressed in showDatePickerDialog.
     */
    override fun onDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult")
        // The request code goes to the permission helper before the base class handles the result.
        permissionFragmentHelper.handleActivityResult(requestCode)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
