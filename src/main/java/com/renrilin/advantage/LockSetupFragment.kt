/*
 * Shows the lock registration page in a web view, with a help toggle that swaps it for a local
 * help page chosen by the app's package name. onResume reloads the registration URL from the
 * lazily injected LocksRepository each time, shows the lock panel, turns the toggle off and
 * preloads the help page. onClick then switches between the two panels on toggle presses, and the
 * back button navigates away only while help is hidden.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ToggleButton
import com.renrilin.advantage.locks.LocksRepository
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent

/**
 * Front view fragment for entering or selecting Lock system settings
 *
 */

class LockSetupFragment : BaseFragment(), View.OnClickListener {


    /**
     * Resolved on first use of value in onResume, not when the fragment is constructed.
     */
    private val locksRepository: Lazy<LocksRepository> =
        KoinJavaComponent.inject(LocksRepository::class.java)


    private var helpLayout: LinearLayout? = null
    private var helpWebView: WebView? = null
    private var btnHelp: ToggleButton? = null
    private var lockLayout: LinearLayout? = null
    private var lockWebView: WebView? = null
    var btnBack: Button? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_lock_setup, container, false)

        btnBack = view.findViewById(R.id.btnBack)
        btnBack!!.setOnClickListener(this)

        btnHelp = view.findViewById(R.id.btnHelp)
        btnHelp!!.setOnClickListener(this)


        helpLayout = view.findViewById(R.id.layout_help_webview)
        helpWebView = view.findViewById(R.id.help_webview)
        lockLayout = view.findViewById(R.id.layout_lock_webview)
        lockWebView = view.findViewById(R.id.lock_webview)


        return view
    }

    override fun onResume() {
        super.onResume()

        // Read on every resume, so a changed registrationUrl is loaded when the fragment comes
        // back.
        val url = locksRepository.value.registrationUrl
        lockWebView!!.webViewClient = WebViewClient()
        lockWebView!!.loadUrl(url)
        lockLayout!!.visibility = View.VISIBLE
        // Starting unchecked means the next press arrives in onClick as checked and opens help.
        btnHelp!!.isChecked = false
        val `package` = ActivityMain.packageNameRef
        // "myair5" is tested first; a package name containing neither string leaves the help web
        // view unloaded.
        if (`package`?.contains("myair5") == true) {
            helpWebView!!.loadUrl(accountLinkingHelpUrl)
        } else if (ActivityMain.packageNameRef?.contains("ezone") == true) {
            helpWebView!!.loadUrl(accountLinkingHelpEzoneUrl)
        }

    }

    override fun onClick(v: View) {

        when (v.id) {

            // While the help panel is visible the press is ignored, so back never leaves the
            // screen from the help page.
            R.id.btnBack ->
                if (helpLayout!!.visibility != View.VISIBLE) {

                    AppUtils.showMainMessageAction(
                        activity, "FragmentAdvancedSetup", 0,
                        SharedPreferencesStore.lastAirconFragment
                    )
                }
            R.id.btnHelp -> {
                // ToggleButton flips its checked state before calling the click listener, so
                // checked here means help was just turned on.
                if (btnHelp!!.isChecked) {
                    val `package` = ActivityMain.packageNameRef
                    if (`package`?.contains("myair5") == true) {
                        helpWebView!!.webViewClient = WebViewClient()
                        helpWebView!!.loadUrl(accountLinkingHelpUrl)
                    } else if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                        helpWebView!!.webViewClient = WebViewClient()
                        helpWebView!!.loadUrl(accountLinkingHelpEzoneUrl)
                    }


                    // Hiding the back button leaves the toggle as the only way back to the lock
                    // page.
                    helpLayout!!.visibility = View.VISIBLE
                    lockLayout!!.visibility = View.GONE
                    btnBack!!.visibility = View.GONE

                } else {
                    helpLayout!!.visibility = View.GONE
                    lockLayout!!.visibility = View.VISIBLE
                    btnBack!!.visibility = View.VISIBLE
                }
            }

        }
    }

    companion object {

        private val TAG = LockSetupFragment::class.java.simpleName
        private const val expireTimeMethod = "getExpireTime"
        private const val timeMethod = "getTime"

        /**
         * Help pages are bundled assets, so they load without a network connection.
         */
        private val accountLinkingHelpUrl = "file:///android_asset/aircon_help_account_linking.html"
        private val accountLinkingHelpEzoneUrl =
            "file:///android_asset/aircon_help_account_linking_ezone.html"
        private const val myAir5Mode = "1"
        private const val ezoneMode = "2"
    }


}
