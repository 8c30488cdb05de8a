/*
 * Runs a setup page that links a single Hue Bridge. On resume it either shows the bridge already
 * stored in MasterStore and offers to remove it, or it starts a UPnP search. The serial of a found
 * bridge is checked with the membership service. The user then presses the push-link button and
 * taps Pair, a POST to the bridge's api endpoint returns a user name, and the bridge goes out in a
 * "setAddHueBridge" message. One button does several jobs: bridgeConfigured, shopRequested and
 * hueBridge decide in onClick what it does. Views are updated through mainHandler or the Android
 * main scheduler, and Rx subscriptions are held in disposables.
 */
package com.renrilin.advantage

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renrilin.advantage.data.HueBridge
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.HueBridgeSerialNumberStatus
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.thirdparty.hue.HueResponse
import com.renrilin.advantage.upnp.UpnpDevice
import com.renrilin.advantage.upnp.UpnpDiscovery
import com.google.gson.Gson
import com.google.gson.JsonParser
import app.connectivity.ConnectionState
import app.connectivity.InternetConnectivityMonitor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class HueSensorsSetupFragment : BaseFragment(), View.OnClickListener  {
    private var infoText: TextView? = null
    private var infoTextPart2: TextView? = null
    private var qrCodeImage: ImageView? = null
    private var qrCodeInvalidImage: ImageView? = null
    /**
     * Assigned in onCreateView; any use before the view is created throws because it is lateinit.
     */
    private lateinit var nextButton: Button
    private var progressBar: ProgressBar? = null
    /**
     * The candidate bridge from discovery. While it is non-null and no other flag is set, a click
     * pairs with it. It is set back to null wherever the flow must restart, so the next click runs
     * a fresh search.
     */
    private var hueBridge: HueBridge? = null
    /**
     * True only while a stored bridge is shown; onClick checks it first, so the button then opens
     * the remove dialog.
     */
    private var bridgeConfigured = false
    /**
     * Set when the membership service rejects the serial; the next click opens the shop page once
     * and clears it.
     */
    private var shopRequested = false
    private val httpClient: OkHttpClient = KoinJavaComponent.get(OkHttpClient::class.java)
    /**
     * Created on the first bridge response and reused after that.
     */
    private var gson: Gson? = null
    /**
     * OkHttp runs its callbacks off the main thread, so the runnables below are posted here before
     * they touch any view.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var removeDialog: Dialog? = null
    /**
     * Held weakly so this fragment does not keep the pager alive; it stays null unless the
     * fragment was built through newInstance.
     */
    private var pagerRef: WeakReference<LockableViewPager>? = null
    /**
     * Holds the serial validation subscriptions so onPause can drop them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Posted after the user name has been dispatched. The button stays hidden from onClick, so no
     * further action is offered on this page.
     */
    private class ConnectSuccessRunnable(
        private val fragment: HueSensorsSetupFragment
    ) : Runnable {
        override fun run() {
            fragment.infoText!!.text = "Successfully connected to Hue Bridge."
            fragment.progressBar!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Clears hueBridge, so the "retry" click reaches the discovery branch of onClick and does not
     * reconnect to the old address.
     */
    private class ConnectFailedRunnable(
        private val fragment: HueSensorsSetupFragment
    ) : Runnable {
        override fun run() {
            fragment.progressBar!!.visibility = View.INVISIBLE
            fragment.infoText!!.text = "Failed to connect to Hue Bridge, please make sure:\n- The Hue Bridge is powered on,\n- on the same wifi as the wall mounted touch screen,\n- and can be accessed from phones using hue app\n\nPress retry to start again"
            fragment.nextButton.text = "retry"
            fragment.nextButton.visibility = View.VISIBLE
            fragment.hueBridge = null
        }
    }

    /**
     * Keeps hueBridge, so the "Pair" click calls connectHueBridge again with the same address once
     * the link button has been pressed.
     */
    private class PairRequiredRunnable(
        private val fragment: HueSensorsSetupFragment
    ) : Runnable {
        override fun run() {
            fragment.progressBar!!.visibility = View.INVISIBLE
            fragment.infoText!!.text = "Failed to connect to Hue Bridge.\nPlease press the push-link button on the Hue Bridge\nand within 30 seconds press the button below"
            fragment.nextButton.text = "Pair"
            fragment.nextButton.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_hue_sensors_setup, container, false)

        infoText = view.findViewById(R.id.infoText)
        infoTextPart2 = view.findViewById(R.id.infoTextPart2)
        progressBar = view.findViewById(R.id.progressBar)
        nextButton = view.findViewById(R.id.btnNext)
        nextButton.setOnClickListener(this)
        qrCodeImage = view.findViewById(R.id.qrCodeMyMembershipLink)
        qrCodeInvalidImage = view.findViewById(R.id.qrCodeMyMembershipLinkForInvalidHueSerialNo)
        // Goes back to page 9 of the pager without animation when the pager is still reachable;
        // otherwise it asks AppUtils to show "FragmentAdvancedSetup" with the last aircon
        // fragment.
        view.findViewById<Button>(R.id.btnBack).setOnClickListener(View.OnClickListener {
            val pager = pagerRef?.get()
            if (pager != null) {
                pager.setCurrentItem(9, false)
            } else {
                AppUtils.showMainMessageAction(
                    activity,
                    "FragmentAdvancedSetup",
                    0,
                    SharedPreferencesStore.lastAirconFragment
                )
            }
        })
        return view
    }

    override fun onPause() {
        super.onPause()
        // clear rather than dispose, because a disposed composite would dispose every later add;
        // the next onResume can still register new validations, and results that arrive while
        // paused are dropped.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        // Both flags are rebuilt from the stored data on each resume, so a stale shop or remove
        // state does not survive leaving the page.
        bridgeConfigured = false
        shopRequested = false
        // Takes the same MasterStore class lock that showRemoveDialog uses while masterData is
        // read.
        synchronized(MasterStore::class.java) {
            val masterData = MasterStore.instance.masterData
            // Needs both the bridge map and the order list to be non-empty, and uses the first id
            // in the order list; either being null throws through !!.
            if (masterData.myAddOns.hueBridges!!.size > 0 && masterData.myAddOns.hueBridgesOrder!!.size > 0) {
                val id = masterData.myAddOns.hueBridgesOrder!![0]
                val bridge: HueBridge? = masterData.myAddOns.hueBridges!![id]
                // Example: if the order list is ["X"] but the map has no "X", the bridge is null,
                // a "setRemoveHueBridge" message clears the entry and a new search starts.
                if (bridge != null && id != null) {
                    var s = "Currently set up with Hue Bridge, ip: " + bridge.ipAddress +
                            "\nTo remove this Hue Bridge press the remove button."
                    infoText!!.text = s
                    // The membership result only changes the message; the remove button below is
                    // shown either way.
                    if (AppUtils.isFeatureEnabled(AppUtils.Feature.MY_MEMBERSHIP)) {
                        disposables.add(KoinJavaComponent.get<MembershipBase>(MembershipBase::class.java)
                            .validateHueBridgeSerial(id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { hueBridgeSerialNumberStatus ->
                                showHueBridgeStatus(
                                    bridge,
                                    this@HueSensorsSetupFragment,
                                    hueBridgeSerialNumberStatus
                                )
                            })
                    }
                    progressBar!!.visibility = View.INVISIBLE
                    nextButton.text = "remove"
                    nextButton.visibility = View.VISIBLE
                    bridgeConfigured = true
                } else {
                    AppUtils.dispatchJsonMessage(requireContext(), "setRemoveHueBridge", "")
                    hueBridge = null
                    startHueBridgeDiscovery()
                }
            } else {
                hueBridge = null
                startHueBridgeDiscovery()
            }
        }
    }

    /**
     * Rebuilds the same text as onResume and adds a warning in front only for
     * SerialNumberNotValid; any other status leaves the plain text.
     */
    private fun showHueBridgeStatus(
        bridge: HueBridge,
        fragment: HueSensorsSetupFragment,
        hueBridgeSerialNumberStatus: HueBridgeSerialNumberStatus
    ) {
        val s = "Currently set up with Hue Bridge, ip: " +
                bridge.ipAddress + "\nTo remove this Hue Bridge press the remove button."
        val removeHueBridge = if (hueBridgeSerialNumberStatus == HueBridgeSerialNumberStatus.SerialNumberNotValid)
            "Your MyMembership status is not active - to continue using this feature you need an active MyMembership\n\n$s"
        else
            s
        fragment.infoText!!.text = removeHueBridge
    }

    /**
     * Vertical bias in a ConstraintLayout runs from 0 (top) to 1 (bottom) within the button's
     * constraints; setting layoutParams again makes the new bias take effect.
     */
    private fun setNextButtonBias(f: Float) {
        val layoutParams = nextButton.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.verticalBias = f
        nextButton.layoutParams = layoutParams
    }

    /**
     * Builds a new fragment, keeps the pager weakly for the back button and stores position in the
     * arguments under KEY_POSITION.
     */
    fun newInstance(position: Int, pagerRef: LockableViewPager?): HueSensorsSetupFragment {
        val f = HueSensorsSetupFragment()
        f.pagerRef = WeakReference(pagerRef)
        val b = Bundle()
        b.putInt(KEY_POSITION, position)
        f.arguments = b
        return f
    }

    /**
     * Safe to call with no dialog open; the field is cleared so a later showRemoveDialog starts
     * fresh.
     */
    private fun dismissDialog() {
        if (removeDialog != null) {
            removeDialog!!.dismiss()
            removeDialog = null
        }
    }

    private fun hideDialog() {
        dismissDialog()
    }

    /**
     * The branches are checked in a fixed order: a stored bridge, then a shop request, then no
     * candidate (search), else pair. For example, after a rejected serial, shopRequested is true
     * and hueBridge is null, so the shop branch wins over a new search.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.btnNext) {
            if (bridgeConfigured) {
                showRemoveDialog()
            } else if (shopRequested) {
                shopRequested = false
                hueBridge = null
                val uri = Uri.parse("https://shop.example/mymonitor-module/")
                val launchBrowser = Intent(Intent.ACTION_VIEW, uri)
                startActivity(launchBrowser)
            } else if (hueBridge == null) {
                startHueBridgeDiscovery()
            } else {
                infoText!!.text = "Connecting to Hue Bridge..."
                // Hidden during the request so a second tap cannot start another POST; the failure
                // and pair-required runnables show it again.
                nextButton.visibility = View.INVISIBLE
                progressBar!!.visibility = View.VISIBLE
                connectHueBridge()
            }
        }
    }

    /**
     * Reuses the dialog_snapshot_edit layout, hides its edit button and relabels the delete button
     * as the remove action.
     */
    private fun showRemoveDialog() {
        dismissDialog()
        val dialog = Dialog(requireContext())
        removeDialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_snapshot_edit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val label = dialog.findViewById<TextView>(R.id.dialog_title)
        label.text = "remove Hue Bridge"
        synchronized(MasterStore::class.java) {
            val btnRemove = dialog.findViewById<Button>(R.id.btnDelete)
            btnRemove.visibility = View.VISIBLE
            btnRemove.text = "remove"
            dialog.findViewById<Button>(R.id.btnEditProgram).visibility = View.GONE
            val labelDescription = dialog.findViewById<TextView>(R.id.renameDescription)
            labelDescription.text = "are you sure?"
            // Removal clears bridgeConfigured and hueBridge, so the "search" click that follows
            // reaches startHueBridgeDiscovery.
            btnRemove.setOnClickListener(View.OnClickListener { v: View? ->
                hideDialog()
                bridgeConfigured = false
                AppUtils.dispatchJsonMessage(requireContext(), "setRemoveHueBridge", "")
                infoText!!.text = "Bridge removed.\n\nPress search to pair again"
                nextButton.text = "search"
                nextButton.visibility = View.VISIBLE
                hueBridge = null
            })
        }
        val cancel = dialog.findViewById<Button>(R.id.btnCancel)
        cancel.text = "cancel"
        cancel.setOnClickListener(View.OnClickListener { v: View? -> hideDialog() })
        // Outside taps do nothing, so the dialog closes only through remove or cancel.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Does nothing without a candidate that has an IP address. A response whose first array entry
     * has a username leads to a stored bridge. Any other first entry leads to the pair-required
     * message. An empty array or unparsable body is only logged, and no runnable is posted.
     */
    fun connectHueBridge() {
        if (hueBridge != null && hueBridge!!.ipAddress != null) {
            // Pairing request: the bridge only returns a user name once its push-link button has been pressed
            val url = "http://" + hueBridge!!.ipAddress + "/" + "api"
            // Named JSON because it is the content type of the pairing body.
            val JSON = "application/json; charset=utf-8".toMediaType()
            val body: RequestBody = "{\"devicetype\":\"MyPlace\"}".toRequestBody(JSON)
            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
            val call: Call = httpClient.newCall(request)
            call.enqueue(object : Callback {
                    // Called for transport errors such as an unreachable address or a timeout, and
                    // not for HTTP error codes.
                    override fun onFailure(call: Call, e: IOException) {
                        Timber.d("onFailure, " + e.message)
                        mainHandler.post(ConnectFailedRunnable(this@HueSensorsSetupFragment))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // string() reads the whole body at once; this runs on the OkHttp thread,
                        // so no views are touched here.
                        val responseBody = response.body!!
                        val res: String = responseBody.string()
                        if (gson == null) {
                            gson = Gson()
                        }
                        try {
                            // The bridge answers with a JSON array, and only its first element is
                            // read, which matches a single device registration.
                            val array = JsonParser().parse(res).asJsonArray
                            if (array.size() > 0) {
                                val hueResponse = array.get(0)
                                val result: HueResponse? = gson!!.fromJson(hueResponse, HueResponse::class.java)
                                if (result != null && result.username != null) {
                                    // The user name is kept on hueBridge itself so it goes out
                                    // with the bridge fields in the message below.
                                    hueBridge!!.userName = result.username
                                    val json: String = gson!!.toJson(hueBridge)
                                    // Example: a bridge with ipAddress, id, modelNumber and
                                    // userName is sent as "json=" followed by its Gson object
                                    // text.
                                    val strJson = "json=$json"
                                    AppUtils.dispatchJsonMessage(
                                        requireContext(),
                                        "setAddHueBridge",
                                        strJson
                                    )
                                    mainHandler.post(ConnectSuccessRunnable(this@HueSensorsSetupFragment))
                                } else {
                                    mainHandler.post(PairRequiredRunnable(this@HueSensorsSetupFragment))
                                }
                            }
                        } catch (ex: Exception) {
                            Timber.d("Failed to parse response as json array")
                        }
                        // Releases the response once it has been handled; the parse errors above
                        // are caught, so a malformed reply still gets here.
                        response.close()
                    }
                })
        }
    }

    /**
     * Puts the page into its searching state and moves the button to its normal position. Demo
     * builds stop at a notice. Otherwise the search runs only if the connectivity monitor reports
     * Connected, and the number of devices found picks the outcome: exactly one is checked
     * further, none shows help with a QR code, and more than one asks for the extra bridges to be
     * disconnected.
     */
    fun startHueBridgeDiscovery() {
        Timber.d("startHueBridgeDiscovery")
        infoTextPart2!!.visibility = View.GONE
        nextButton.visibility = View.INVISIBLE
        infoText!!.text = "Searching for Hue Bridge..."
        progressBar!!.visibility = View.VISIBLE

        // Reads a float dimen through TypedValue, since a plain dimension lookup would not return
        // a bare fraction for the bias.
        val typedValue = TypedValue()
        resources.getValue(R.dimen.hue_setup_button_vertical_normal_location, typedValue, true)
        val value = typedValue.float
        setNextButtonBias(value)
        if (hardwareInfo.isDemoBuildDetected()) {
            progressBar!!.visibility = View.INVISIBLE
            infoText!!.text = "This option disabled on DEMO APP."
            nextButton.visibility = View.INVISIBLE
        } else {
            qrCodeImage!!.visibility = View.GONE
            qrCodeInvalidImage!!.visibility = View.INVISIBLE
            val monitor = KoinJavaComponent.get<InternetConnectivityMonitor>(InternetConnectivityMonitor::class.java)
            // Reads the current state once and does not wait for a change; a later reconnect needs
            // another retry.
            val state = monitor.connectionStates.value
            if (state == ConnectionState.Connected) {
                UpnpDiscovery.discoveryDevices(
                    requireActivity(),
                    object : UpnpDiscovery.DiscoveryListener {
                        override fun onStart() {}
                        override fun onFinish(devices: HashMap<String, UpnpDevice>) {
                            // The user may have left during the search: the page is gone.
                            if (!isAdded) return
                            // Only a single device is accepted, and its serial number becomes the
                            // bridge id that the membership check uses.
                            if (devices.size == 1) {
                                // The map keys are copied to an array just to take the only key.
                                val keys = ArrayList(devices.keys).toTypedArray()
                                val device: UpnpDevice = devices.get(keys[0]) ?: return
                                hueBridge = HueBridge()
                                hueBridge!!.ipAddress = device.hostAddress
                                hueBridge!!.id = device.getSerialNumber()
                                hueBridge!!.modelNumber = device.modelNumber
                                // A device without a serial cannot be validated, so the candidate
                                // is dropped and the user is offered a retry.
                                if (hueBridge!!.id == null || hueBridge!!.id!!.isEmpty()) {
                                    hueBridge = null
                                    progressBar!!.visibility = View.INVISIBLE
                                    infoText!!.setText("Oops something is wrong\nplease contact Example Climate Tech Support if this keep happening\n\nPress retry to start again")
                                    nextButton.setText("retry")
                                    nextButton.visibility = View.VISIBLE
                                } else {
                                    // The lookup runs on the io scheduler and its result is
                                    // delivered on the main thread to showSerialStatus.
                                    disposables.add(
                                        KoinJavaComponent.get<MembershipBase>(
                                            MembershipBase::class.java
                                        )
                                        .validateHueBridgeSerial(hueBridge!!.id!!)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe { hueBridgeSerialNumberStatus ->
                                            showSerialStatus(
                                                this@HueSensorsSetupFragment,
                                                hueBridgeSerialNumberStatus
                                            )
                                        }
                                    )
                                }
                            } else if (devices.size == 0) {
                                // The not-found layout uses another bias, so the button moves
                                // clear of the longer text and the QR code.
                                val typedValue = TypedValue()
                                resources.getValue(
                                    R.dimen.hue_setup_button_vertical_not_found_location,
                                    typedValue,
                                    true
                                )
                                val value = typedValue.float
                                setNextButtonBias(value)
                                progressBar!!.visibility = View.INVISIBLE
                                infoText!!.setText("We couldn't find your Hue Bridge, please make sure of the following:\n\n- Is your MyMembership activated?")
                                infoTextPart2!!.visibility = View.VISIBLE
                                infoTextPart2!!.setText("- The Hue Bridge is turned on, and set up correctly with the Phillips Hue app\n- Make sure that the Hue Bridge and the wall mounted touch panel are using the same WiFi\n\nPress retry to start again")
                                nextButton.setText("retry")
                                nextButton.visibility = View.VISIBLE
                                qrCodeImage!!.visibility = View.VISIBLE
                            } else {
                                // With two or more devices there is no way to pick one, so the
                                // user must leave only one on the network.
                                progressBar!!.visibility = View.INVISIBLE
                                infoText!!.setText("Found multiple Hue Bridges in the network.\nPlease make sure only one Hue Bridge is in the network\n(temporarily disconnect all other Hue Bridges)\n\nPress retry to start again")
                                nextButton.setText("retry")
                                nextButton.visibility = View.VISIBLE
                            }
                        }

                        // There are three outcomes. Valid keeps hueBridge and asks for the
                        // push-link press. NotValid clears hueBridge, shows the invalid-serial QR
                        // code and sets shopRequested. Any other status clears hueBridge, offers a
                        // retry and logs an exception tagged with TAG.
                        private fun showSerialStatus(
                            fragment: HueSensorsSetupFragment,
                            hueBridgeSerialNumberStatus: HueBridgeSerialNumberStatus
                        ) {
                            if (hueBridgeSerialNumberStatus == HueBridgeSerialNumberStatus.SerialNumberValid) {
                                fragment.progressBar!!.visibility = View.INVISIBLE
                                fragment.infoText!!.text =
                                    "Hue Bridge found, press the push-link button on the Hue Bridge\nand within 30 seconds press the button below"
                                fragment.nextButton.setText("Pair")
                                fragment.nextButton.visibility = View.VISIBLE
                            } else if (hueBridgeSerialNumberStatus == HueBridgeSerialNumberStatus.SerialNumberNotValid) {
                                hueBridge = null
                                fragment.progressBar!!.visibility = View.INVISIBLE
                                fragment.infoText!!.text =
                                    "Sign up to MyMembership to allow control of additional features"
                                fragment.nextButton.text = "shop"
                                fragment.nextButton.visibility = View.INVISIBLE
                                fragment.qrCodeInvalidImage!!.visibility = View.VISIBLE
                                shopRequested = true
                            } else {
                                hueBridge = null
                                fragment.progressBar!!.visibility = View.INVISIBLE
                                fragment.infoText!!.text =
                                    "Unable to contact the licence server (AA136).\n" +
                                            "Please ensure this wall mounted touch screen has access to the internet\n" +
                                            "and remote access is enabled.\n\n" +
                                            "If you need help please contact our MyTeam support on 1300 000 000.\n\n" +
                                            "Press retry to start again"
                                fragment.nextButton.text = "retry"
                                fragment.nextButton.visibility = View.VISIBLE
                                CommonFuncs.logException(
                                    RuntimeException("$TAG - checking serial number - can't connect to server")
                                )
                            }
                        }
                    })
            } else {
                // Without a connection the membership check could not run, so the page shows the
                // same licence-server message and offers a retry.
                hueBridge = null
                progressBar!!.visibility = View.INVISIBLE
                infoText!!.text =
                    "Unable to contact the licence server (AA136).\n" +
                            "Please ensure this wall mounted touch screen has access to the internet\n" +
                            "and remote access is enabled.\n\n" +
                            "If you need help please contact our MyTeam support on 1300 000 000.\n\n" +
                            "Press retry to start again"
                nextButton.text = "retry"
                nextButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * TAG tags the logged serial-check exception; KEY_POSITION is the argument key written by
     * newInstance.
     */
    companion object {
        private val TAG = HueSensorsSetupFragment::class.java.simpleName
        private const val KEY_POSITION = "position"
    }
}
