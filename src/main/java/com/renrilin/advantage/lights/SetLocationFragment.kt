/*
 * Lets the user pick a country and type a four-digit postcode, turns them into coordinates and a
 * sunset time, and saves these to the aircon model and the shared MasterStore. Reaching four
 * characters, pressing Done, or choosing a country all call lookupLocation. It checks the
 * postcode, tries HandlerAircon.geocodeLocation, and otherwise sends an HTTP geocode query whose
 * LocationLookupCallback writes its result back into this fragment. updateSunsetDisplay is the
 * only place that sets sunsetTime and the only place that shows the save button, so save works
 * only after a lookup has produced a sunset. onResume restores the stored country, postcode and
 * sunset under the MasterStore class lock, and onPause clears and hides the field.
 */
package com.renrilin.advantage.lights

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.NetworkAwareActivity
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.uart.DataRepository
import com.renrilin.advantage.uart.HandlerAircon
import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

class SetLocationFragment : BaseFragment(), View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Error dialog shown when save is pressed without a valid sunset; reset to null when its OK
     * button closes it.
     */
    private var dialog: Dialog? = null
    private lateinit var spinner: Spinner
    private var sunsetNotFoundLayout: LinearLayout? = null
    private var sunsetFoundLayout: LinearLayout? = null
    private var locationFoundImage: ImageView? = null
    private var noLocationFoundImage: ImageView? = null
    private var sunsetTimeText: TextView? = null
    /**
     * latitude, longitude, postCode and country are assigned together only when a lookup finds
     * coordinates, and save passes them to the aircon model.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private lateinit var editPostCodeText: EditText
    private lateinit var saveButton: Button
    private lateinit var cancelButton: Button
    private var postCode: String? = null
    private var country: String? = null
    /**
     * Sunset text currently on screen; null or empty means there is no usable location, and save
     * then shows the error dialog instead of storing anything.
     */
    private var sunsetTime: String? = null
    private var locationNotFoundText: TextView? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_set_location, container, false)

        cancelButton = view.findViewById(R.id.btnCancel)
        cancelButton.setOnClickListener(this)

        saveButton = view.findViewById(R.id.btnSave)
        saveButton.setOnClickListener(this)

        locationFoundImage = view.findViewById(R.id.location_found_image)
        noLocationFoundImage = view.findViewById(R.id.no_location_found_image)
        sunsetFoundLayout = view.findViewById(R.id.sunset_location_found_layout)
        sunsetNotFoundLayout = view.findViewById(R.id.sunset_location_not_found_layout)
        locationNotFoundText = view.findViewById(R.id.location_not_found_text)
        sunsetTimeText = view.findViewById(R.id.sunset_time_text)

        editPostCodeText = view.findViewById(R.id.editPostCode)
        // Done hides save and starts a lookup; returning false still lets the keyboard's default
        // Done handling run.
        editPostCodeText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Timber.d("Done pressed")
                this@SetLocationFragment.saveButton.visibility = View.INVISIBLE
                lookupLocation(
                        v.context
                )
            }

            false
        })

        editPostCodeText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val txtWatcherStr = s
                // Only an exact length of four starts a lookup: typing "300" hides save, and
                // typing the fourth digit to get "3000" closes the keyboard and looks the code up,
                // so save reappears only if that lookup succeeds.
                if (txtWatcherStr.length == 4) {

                    // hide keyboard after entering text
                    val imm = requireActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(editPostCodeText.windowToken, 0)

                    saveButton.visibility = View.INVISIBLE
                    lookupLocation(
                            requireContext()
                    )
                } else {
                    saveButton.visibility = View.INVISIBLE
                }
            }
        })

        // Spinner
        spinner = view.findViewById(R.id.country_spinner)

        // Create an ArrayAdapter using the string array and a default spinner layout.
        val adapter = ArrayAdapter.createFromResource(
                view.context,
                R.array.countries_array, R.layout.country_spinner_style)

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Apply the adapter to the spinner
        spinner.adapter = adapter

        spinner.onItemSelectedListener = this

        return view
    }

    /**
     * Builds the query as "postCode,country" on a base URL read from the "geocode.url" system
     * property, with a default when it is unset; the reply arrives later in
     * LocationLookupCallback. A null postcode or country shows the not-found state at once.
     */
    fun geocodeViaApi(context: Context?, postCode: String?, country: String?) {
        if (postCode != null && country != null) {
            val query = "$postCode,$country"
            val url = System.getProperty("geocode.url", "http://maps.googleapis.com") + "/maps/api/geocode/json?address=$query&sensor=true"
            val aq = AQuery(context)
            val cb = LocationLookupCallback(country, this, postCode)
            aq.ajax(url, JSONObject::class.java, cb)
        } else updateSunsetDisplay(null, false)
    }


    /**
     * Clearing the text also fires onTextChanged with length 0, which hides save; hideKeyboard
     * then hides the field, and onResume shows it again.
     */
    override fun onPause() {
        super.onPause()
        // Ensure text field is empty by default
        editPostCodeText.setText("")
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // Same class lock that save takes before writing postcode and sunset, so reads here do not
        // interleave with those writes.
        synchronized(MasterStore::class.java) {
            val masterData = MasterStore.getInstance().masterData

            // Get country and postcode from model
            val storedCountry = masterData.system.country
            // When the stored postcode is put into the field below, a four-character value fires
            // onTextChanged and therefore a fresh lookup.
            val storedPostCode = masterData.system.postCode
            // myLights.system must be non-null here, or the !! throws.
            val storedSunset = masterData.myLights.system!!.sunsetTime

            // Set country spinner to saved value
            if (storedCountry != null) {
                // The spinner indexes assume the order of countries_array in each build: on
                // Anywair "New Zealand" is index 1, otherwise "South Africa" is 1 and "New
                // Zealand" is 2; any other stored country selects index 0.
                if (AppUtils.isAnywair()) {
                    if (storedCountry == "New Zealand") {
                        spinner.setSelection(1)
                    } else {
                        spinner.setSelection(0)
                    }
                } else {
                    if (storedCountry == "South Africa") {
                        spinner.setSelection(1)
                    } else {
                        if (storedCountry == "New Zealand") {
                            spinner.setSelection(2)
                        } else {
                            spinner.setSelection(0)
                        }
                    }
                }
            }

            // Set text box value to saved post code
            if (storedPostCode == null) editPostCodeText.setText("") else editPostCodeText.setText(
                    storedPostCode
            )

            // Show keyboard
            editPostCodeText.visibility = View.VISIBLE
            editPostCodeText.requestFocus()

            editPostCodeText.transformationMethod = SingleLineTransformationMethod.getInstance()
            val imm = requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Shows the keyboard for the focused field; ADJUST_NOTHING keeps the window from
            // resizing while it is open.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
            requireActivity().window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

            // A stored sunset is shown as found and also fills sunsetTime, but save is hidden
            // straight after, so it only reappears when a later lookup succeeds.
            if (storedSunset != null && storedSunset.isNotEmpty()) updateSunsetDisplay(storedSunset,
                    false)
            saveButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Both buttons go back to the screen that opened this one, read from the shared reference:
     * "FragmentSetLocation" returns to FragmentAdvancedSetup, any other value to
     * FragmentSceneSetTime.
     */
    override fun onClick(view: View) {

        // Common buttons
        val ref: AtomicReference<String> = NetworkAwareActivity.instance
        val parentFragment: String = ref.get()
        when (view.id) {
            R.id.btnCancel -> if (parentFragment == "FragmentSetLocation") {
                AppUtils.showFragment(
                        this.activity, "FragmentAdvancedSetup", 0)
            } else {
                AppUtils.showFragment(
                        this.activity, "FragmentSceneSetTime", 0)
            }
            R.id.btnSave -> {
                // Pressing save is allowed only when the last lookup left a non-empty sunsetTime;
                // otherwise the else branch shows the error dialog.
                if (sunsetTime != null && sunsetTime!!.isNotEmpty()) {
                    // Location is valid so update location in aircon model
                    val context = view.context
                    val aircon = HandlerAircon.getInstance()
                    // Passes the postcode, country and coordinates kept from the last successful
                    // lookup.
                    aircon.updateLocationAndSunset(
                            context, postCode, country, latitude, longitude, sunsetTime)
                    // After the aircon model is updated, the sunset time is worked out again from
                    // the stored system data.
                    synchronized(DataRepository::class.java) {
                        val sslSunsetTime = DataRepository.getMasterData(context)
                        aircon.updateSunsetTime(sslSunsetTime)
                    }
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()
                        val masterData = masterStore.masterData
                        masterData.system.postCode = postCode
                        masterData.myLights.system!!.sunsetTime = sunsetTime
                        // mySunsetTime is written only when hardwareInfo.isSupported() is true;
                        // postcode and the lights sunset are written in either case.
                        if (hardwareInfo.isSupported()) {
                            masterStore.mySunsetTime = sunsetTime!!
                        }
                    }
                    // Called after all stores are updated, so anything notified sees the new
                    // postcode and sunset.
                    DataRepository.getInstance().notifyDataChanged()

                    // return to appropriate fragment
                    if (parentFragment == "FragmentSetLocation") {
                        AppUtils.showFragment(
                                activity, "FragmentAdvancedSetup", 0)
                    } else {
                        AppUtils.showFragment(
                                activity, "FragmentSceneSetTime", 0)
                    }
                } else {
                    // Invalid location
                    dialog = Dialog(view.context)

                    // hide title
                    dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    // Reuses program_clash_dialog_layout, filling its Message and
                    // renameDescription views with the location error text.
                    dialog!!.setContentView(R.layout.program_clash_dialog_layout)
                    val messageTV =
                            dialog!!.findViewById<View>(R.id.Message) as TextView
                    messageTV.text = "Unable to save location"
                    val textTV =
                            dialog!!.findViewById<View>(R.id.renameDescription) as TextView
                    textTV.setText(R.string.noLocationFoundDialogString)

                    dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    val dialogButton = dialog!!.findViewById<View>(R.id.buttonOK) as Button
                    dialogButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Close dialog
                            dialog!!.dismiss()
                            // Clearing the field lets the next failed save build a new dialog.
                            dialog = null
                        }
                    })

                    // set dialog position
                    val wmlp = dialog!!.window!!.attributes
                    wmlp.gravity = Gravity.CENTER_HORIZONTAL

                    // show the dialog not focusable with the activity's system UI visibility
                    dialog!!.window!!.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    dialog!!.show()
                    dialog!!.window!!.decorView.systemUiVisibility =
                            requireActivity().window.decorView.systemUiVisibility
                    // Clearing the flag after show lets the dialog take input again now that it
                    // carries the activity's system UI visibility.
                    dialog!!.window!!.clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    // Tapping outside does not close the dialog; only its OK button does.
                    dialog!!.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    /**
     * Any country change re-runs the lookup with the postcode already typed, so "3000" is checked
     * again against the new country; a null view skips the lookup.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val selectedField = parent.getItemAtPosition(position).toString()
        Timber.d("onItemSelected:$selectedField")
        if ((view != null) && (view.context != null)) {
            Timber.d("workoutSunsetInput -onItemSelected")
            val context = view.context
            lookupLocation(context)
        }
    }

    /**
     * Asynchronous handler for the HTTP geocode reply; on success it writes the sunset,
     * coordinates, postcode and country straight into the fragment it was given, and every failure
     * shows the not-found state.
     */
    class LocationLookupCallback internal constructor(
            private val country: String,
            private val fragment: SetLocationFragment,
            private val postCode: String
    ) : AjaxCallback<JSONObject>() {
        override fun callback(url: String,
                              json: JSONObject?,
                              status: AjaxStatus) {

            // A null body, such as when the request fails, is treated as location not found.
            if (json == null) {
                // No response body, so clear data
                fragment.updateSunsetDisplay(null, false)
                return
            }
            try {
                val statusResult = json.getString("status")
                if (statusResult == "OK") {

                    // Get results array
                    val results = json.getJSONArray("results")
                    // Only the first result is used; an empty results array makes getJSONObject(0)
                    // throw, which the catch below turns into not found.
                    val address = results.getJSONObject(0).getString("formatted_address")

                    // Check location is in the same country
                    if (address.contains(country)) {
                        val pos = results
                                .getJSONObject(0)
                                .getJSONObject("geometry")
                                .getJSONObject("location")
                        val lat = pos.getDouble("lat")
                        val lng = pos.getDouble("lng")
                        Timber.d("location found from api: $address")
                        val ha = HandlerAircon.getInstance()
                        // Turns the coordinates into the sunset string shown and later saved.
                        val sunsetTime = ha.formatSolarTime(lat,
                                lng)
                        fragment.updateSunsetDisplay(sunsetTime, false)
                        fragment.latitude = lat
                        fragment.longitude = lng
                        fragment.postCode = postCode
                        fragment.country = country
                    } else {
                        // Country mismatch so clear sunset times
                        fragment.updateSunsetDisplay(null, false)
                    }
                } else { // Status is not ok
                    fragment.updateSunsetDisplay(null, false)
                }
            } catch (e: JSONException) {
                // Missing keys or wrong types are logged and shown as location not found.
                AppUtils.logException(e)
                // Unable to parse JSON so clear data
                fragment.updateSunsetDisplay(null, false)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    // update screen display, either invalid location or
    // a valid location with valid sunset time
    private fun updateSunsetDisplay(sunset: String?, noInternet: Boolean) {
        // sunsetTime is set before anything else, so the check in save always matches what the
        // screen shows.
        sunsetTime = sunset
        if (sunset == null || sunset.isEmpty()) {
            Timber.d("invalid location")
            locationFoundImage!!.visibility = View.GONE
            sunsetFoundLayout!!.visibility = View.GONE
            noLocationFoundImage!!.visibility = View.VISIBLE
            sunsetNotFoundLayout!!.visibility = View.VISIBLE
            if (noInternet) {
                locationNotFoundText!!.text = "no internet connection!"
            } else {
                locationNotFoundText!!.text = "location not found!"
            }
        } else {
            Timber.d("sunset is $sunset")
            locationFoundImage!!.visibility = View.VISIBLE
            sunsetFoundLayout!!.visibility = View.VISIBLE
            noLocationFoundImage!!.visibility = View.INVISIBLE
            sunsetNotFoundLayout!!.visibility = View.GONE
            sunsetTimeText!!.text = sunset
            // Only place the save button is made visible, and only when the sunset is non-empty.
            saveButton.visibility = View.VISIBLE
        }
    }

    /**
     * Also hides the field itself; onResume makes it visible again.
     */
    private fun hideKeyboard() {
        val imm = requireActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editPostCodeText.windowToken, 0)
        editPostCodeText.visibility = View.GONE
    }

    /**
     * Reads the selected country and typed postcode, then rejects codes that are not numeric, are
     * not exactly four characters long, or are "0000": "123", "12a4" and "0000" show not found,
     * while "3000" goes on to geocoding.
     */
    private fun lookupLocation(context: Context) {
        // Look up location incase it has been changed
        // try using geodcode
        val aircon = HandlerAircon.getInstance()
        val country = spinner.selectedItem.toString()
        val postCode = editPostCodeText.text.toString()
        if (country != null) {
            val isNumeric = postCode
                    .matches(Regex("\\d+(?:\\.\\d+)?"))
            if (!isNumeric || postCode.length != 4 || postCode == "0000") {
                // not a valid postcode
                updateSunsetDisplay(null, false)
            } else {
                // The geocoder is tried first; when it returns a location, the sunset and fields
                // are set at once without a network request.
                val location = aircon.geocodeLocation(requireContext(), postCode, country)
                if (location != null) {
                    Timber.d("location comes from geocoder")
                    val sunsetTime =
                            aircon.formatSolarTime(location.latitude, location.longitude)
                    updateSunsetDisplay(sunsetTime, false)
                    latitude = location.latitude
                    longitude = location.longitude
                    this.postCode = postCode
                    this.country = country
                } else {
                    // If the geocoder found nothing, then try using google api
                    Timber.d("using google map api server")
                    // Falls back to the HTTP query, which fills the same fields when its reply
                    // arrives.
                    geocodeViaApi(context, postCode, country)
                }
            }
        }
    }

    companion object {
        private val TAG = SetLocationFragment::class.java.name
        private val mainHandler = Handler()
    }
}
