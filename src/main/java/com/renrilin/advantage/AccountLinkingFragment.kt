/*
 * Lets the user create a short code for account linking, and shows a help page chosen by app mode.
 * Tapping generate checks that remote access is on and that the device is online, then takes one
 * of two paths. On the myair5 package it writes a random code under "pins" in a Firebase Realtime
 * Database and, once the write commits, prunes expired pins using two Firebase callable functions.
 * Otherwise it gets the pin as JSON from DeviceRepository. A ten-second CountDownTimer, held in
 * countdownTimer, blocks new codes, and onResume and onDestroyView both read and clear that field.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.renrilin.advantage.googlehome.PinResponse
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson
import app.connectivity.ConnectionState
import app.connectivity.InternetConnectivityMonitor
import app.devices.DeviceRepository
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.get
import org.koin.java.KoinJavaComponent
import app.di2.subscribeSingleMainOnError
import java.security.SecureRandom
import timber.log.Timber

class AccountLinkingFragment : BaseFragment(), View.OnClickListener {

    companion object {
        // Firebase functions
        private const val expireTimeFunction = "getExpireTime"
        private const val timeFunction = "getTime"

        /**
         * Put in front of the three-digit draw, so every database code lies between 1000 and 1999.
         */
        private const val pinPrefix = "1"

        private const val helpUrlDefault = "file:///android_asset/aircon_help_account_linking.html"
        private const val helpUrlEzone = "file:///android_asset/aircon_help_account_linking_ezone.html"
        private const val helpUrlOem = "file:///android_asset/aircon_help_account_linking_fujitsu.html"
    }

    private lateinit var generatedCodeTextView: TextView
    private lateinit var helpToggle: ToggleButton
    private var helpWebViewLayout: LinearLayout? = null
    private var helpWebView: WebView? = null

    private lateinit var generateButton: Button
    private var databaseRef: DatabaseReference? = null
    /**
     * Placeholder shown until a code arrives; onResume puts it back whenever no countdown is
     * running.
     */
    private var generatedCode = "_ _ _ _"
    /**
     * Non-null exactly while a countdown runs, and the generate handler treats that as a lock
     * against another request.
     */
    private var countdownTimer: CountDownTimer? = null

    private lateinit var googleHomeComms: DeviceRepository
    private val gson = Gson()
    private val disposables = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_account_linking, container, false)
        generatedCodeTextView = view.findViewById(R.id.tvAccountLinkingGeneratedCode)
        generatedCodeTextView.text = generatedCode

        googleHomeComms = get()

        val backButton = view.findViewById<Button>(R.id.btnBack)
        backButton.setOnClickListener(this)
        helpToggle = view.findViewById(R.id.btnHelp)
        helpToggle.setOnClickListener(this)

        helpWebViewLayout = view.findViewById(R.id.layout_help_webview)
        helpWebView = view.findViewById(R.id.help_webview)
        generateButton = view.findViewById(R.id.btnGenerate)

        // A demo build shows DEMO and never attaches the generate listener, so the button does
        // nothing there.
        if (hardwareInfo.isDemoBuildDetected()) {
            generatedCodeTextView.text = "DEMO"
        } else {
            generateButton.setOnClickListener {
                // Reads the monitor's current state once per tap. Only NotConnected blocks
                // generation; any other value, including an unset one, lets it go ahead.
                val connectionState = KoinJavaComponent.get<InternetConnectivityMonitor>(InternetConnectivityMonitor::class.java).connectionStates.value

                if (!KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java).isRemoteEnabled()) {
                    generatedCodeTextView.text = "Unable to generate code, please ensure remote access is enabled"
                    return@setOnClickListener
                }

                if (connectionState == ConnectionState.NotConnected) {
                    generatedCodeTextView.text = "Unable to generate code, please ensure you have internet connection"
                    return@setOnClickListener
                }

                // user needs to wait until previous countdown is finished before they can generate another one.
                if (countdownTimer != null) return@setOnClickListener

                // The ten-second countdown at the end of this handler starts whichever branch
                // runs, even if the asynchronous request fails later.
                generatedCodeTextView.text = "generating code..."

                if (ActivityMain.packageNameRef?.contains("myair5") == true) {
                    databaseRef = FirebaseDatabase.getInstance("https://pins-database.example/").reference

                    val rand = SecureRandom()
                    // nextInt(1000) returns 0 to 999, and %03d pads it, so a draw of 42 becomes
                    // "042" and the code becomes "1042".
                    val n = rand.nextInt(1000)
                    generatedCode = pinPrefix + String.format("%03d", n)

                    val pinData: MutableMap<String, Any?> = HashMap()
                    // The server fills in the timestamp placeholder at write time, and
                    // cleanupOldPins orders and filters pins by that field.
                    pinData["tspId"] = getSystemRid()
                    pinData["timestamp"] = ServerValue.TIMESTAMP

                    // The code itself is the key under "pins". The write is a transaction that
                    // leaves an entry already stored at that key in place, and the draw then fails.
                    databaseRef!!.child("pins").child(generatedCode).runTransaction(object : Transaction.Handler {
                        override fun doTransaction(currentData: MutableData): Transaction.Result {
                            // Firebase may run this handler more than once as server data arrives,
                            // so the check is repeated against the latest value. Aborting makes
                            // onComplete receive committed as false.
                            if (currentData.value != null) return Transaction.abort()
                            currentData.value = pinData
                            return Transaction.success(currentData)
                        }

                        override fun onComplete(e: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                            if (committed) {
                                generatedCodeTextView.text = generatedCode
                                // Cleanup is triggered only by a successful write, so stale pins
                                // are pruned only when someone generates a new one.
                                cleanupOldPins(databaseRef)
                            } else {
                                generatedCodeTextView.text = "Unable to generate code, please try again later or reboot the TSP if the problem still persist"
                                Timber.d(e?.message)
                            }
                        }
                    })
                } else {
                    // The repository returns a JSON string, and parsePin turns an empty, malformed
                    // or pin-less response into null, which shows the error text.
                    val generatePin = googleHomeComms.generatePin()
                    disposables.add(generatePin.subscribeSingleMainOnError(
                        { response: String ->
                            val generatedPin = parsePin(response)
                            if (generatedPin != null) {
                                generatedCodeTextView.text = generatedPin
                            } else {
                                generatedCodeTextView.text = "Unable to generate code. Please try again later or reboot the TSP if the problem persists."
                            }
                        }
                    ) { throwable: Throwable ->
                        generatedCodeTextView.text = "Unable to generate code, please try again later or reboot the TSP if the problem persists."
                        Timber.d(throwable.localizedMessage)
                    })
                }

                // regenerate button can only be clicked after 10 seconds
                startCountdown(10000)
            }
        }
        return view
    }

    override fun onDestroyView() {
        // The timer is cancelled here and cleared so a recreated view can generate again.
        countdownTimer?.cancel()
        countdownTimer = null
        // clear() disposes any pending pin request so its callbacks don't touch the destroyed
        // view, and it leaves the container usable for a recreated view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        if (!hardwareInfo.isDemoBuildDetected()) {
            // A countdown still running when the fragment resumes keeps the button dimmed.
            // Otherwise the shown code is wiped back to the placeholder, so a code does not
            // survive leaving and returning after the timer ends.
            if (countdownTimer != null) {
                generateButton.isEnabled = false
                generateButton.alpha = 0.3f
            } else {
                generatedCode = "_ _ _ _"
                generatedCodeTextView.text = generatedCode
            }
        }

        // The help panel always starts collapsed on resume. If none of the three mode checks
        // match, no page is loaded.
        helpToggle.isChecked = false
        helpWebViewLayout?.visibility = View.GONE

        if (AppUtils.isMyair5()) {
            helpWebView?.loadUrl(helpUrlDefault)
        } else if (AppUtils.isEzoneMode()) {
            helpWebView?.loadUrl(helpUrlEzone)
        } else if (AppUtils.isAnywair()) {
            helpWebView?.loadUrl(helpUrlOem)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Setting a plain WebViewClient keeps page navigation inside this WebView instead of
            // handing links to an external browser.
            R.id.btnHelp -> if (helpToggle.isChecked) {
                helpWebView?.webViewClient = WebViewClient()
                if (AppUtils.isMyair5()) {
                    helpWebView?.loadUrl(helpUrlDefault)
                } else if (AppUtils.isEzoneMode()) {
                    helpWebView?.loadUrl(helpUrlEzone)
                } else if (AppUtils.isAnywair()) {
                    helpWebView?.loadUrl(helpUrlOem)
                }
                helpWebViewLayout?.visibility = View.VISIBLE
            } else {
                helpWebViewLayout?.visibility = View.GONE
            }
            // Back navigates only when the help panel is hidden. While help is open, the tap is
            // ignored.
            R.id.btnBack -> if (helpWebViewLayout!!.visibility != View.VISIBLE) {
                AppUtils.showMainMessageAction(
                    activity,
                    "FragmentAdvancedSetup",
                    0,
                    SharedPreferencesStore.lastAirconFragment
                )
            }
        }
    }

    // removes pins whose timestamp is older than the server-provided expiry time
    private fun cleanupOldPins(ref: DatabaseReference?) {
        // The steps are chained: the expiry length first, then the server's current time, then a
        // single read of matching pins. Only success listeners are attached, so a failed call
        // silently skips cleanup.
        callGetExpireTime(OnSuccessListener { expireData: HttpsCallableResult ->
            val expireTime = expireData.data.toString().toLong()
            FirebaseFunctions.getInstance().getHttpsCallable(timeFunction).call()
                    .addOnSuccessListener { timeData: HttpsCallableResult ->
                        val serverTimestamp = timeData.data as Long
                        // Both values come from the server, which keeps device clock drift out of
                        // the result. For example, a server time of 1,000,000 and an expiry of
                        // 300,000 give a cutoff of 700,000.
                        val cutoffTime = serverTimestamp - expireTime
                        // endAt is inclusive, so a pin stamped exactly at the cutoff is also
                        // removed.
                        val query = ref!!.child("pins").orderByChild("timestamp").endAt(cutoffTime.toDouble())
                        query.addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                for (data in dataSnapshot.children) {
                                    // The query runs on the "pins" child, so dataSnapshot.key is
                                    // "pins" and the path removed is pins/<code>.
                                    ref.child(dataSnapshot.key!!).child(data.key!!).removeValue()
                                    Timber.d("onSuccess: cleanup success!! " + data.key)
                                }
                                Timber.d("onSuccess: cleanup success!! Expiry: $expireTime")
                                Timber.d("onSuccess: cleanup success!! Server Timestamp$serverTimestamp")
                            }

                            // Cancellation is ignored, and the expired pins stay until the next
                            // successful generation.
                            override fun onCancelled(databaseError: DatabaseError) {}
                        })
                    }
        })
    }

    /**
     * Returns null for a null or empty body, for JSON that Gson can't parse (the error is logged),
     * and for a body without a pin.
     */
    private fun parsePin(jsonData: String?): String? {
        if (jsonData.isNullOrEmpty()) {
            Timber.d("Response is null or empty")
            return null
        }
        return try {
            val model: PinResponse? = gson.fromJson(jsonData, PinResponse::class.java)
            model?.pin
        } catch (ex: Throwable) {
            Timber.e(ex, "Pin JSON parsing error")
            null
        }
    }

    private fun callGetExpireTime(listener: OnSuccessListener<HttpsCallableResult>) {
        FirebaseFunctions.getInstance().getHttpsCallable(expireTimeFunction).call().addOnSuccessListener(listener)
    }

    // identifier of system on TSP
    private fun getSystemRid(): String? {
        // Reads the rid while holding the MasterStore class monitor, so it doesn't interleave with
        // other code that locks the same monitor.
        synchronized(MasterStore::class.java) { return MasterStore.getInstance().masterData.system.rid }
    }

    private fun startCountdown(countdown: Int) {
        // The length is given in milliseconds and ticks come every second, so the call with 10000
        // gives ten seconds of ticks.
        countdownTimer = object : CountDownTimer(countdown.toLong(), 1000) {
            override fun onTick(l: Long) {
                generateButton.isEnabled = false
                generateButton.alpha = 0.3f
                // l is the number of milliseconds left, and integer division drops the fraction,
                // so the +1 counts the partial second. For example, 9,999 ms shows 9 + 1 = 10.
                val remaining = l / 1000 + 1
                generateButton.text = "generate again in $remaining"
            }

            override fun onFinish() {
                generateButton.isEnabled = true
                generateButton.alpha = 1f
                generateButton.text = "generate"

                countdownTimer!!.cancel()
                // Clearing the field is what lets the generate handler and onResume see that no
                // countdown is running.
                countdownTimer = null
            }
        }
        countdownTimer!!.start()
    }
}
