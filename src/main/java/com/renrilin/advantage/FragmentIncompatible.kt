/*
 * Tells the user why this app cannot drive the connected system and, where it can, offers a store
 * link to a matching app. All decisions happen in onResume, which reads the system type and error
 * code from MasterStore under its class lock. From these it fills the title, prompt, help text and
 * store button. One branch maps the system type to a store link and label. The other branch
 * reports missing system data or lists the mismatched app, hardware and screen type. onClick later
 * opens whatever link onResume chose.
 */
package com.renrilin.advantage

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renrilin.advantage.data.TspErrorCode
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.DeviceUtils
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.uart.UartHelper

class FragmentIncompatible : BaseFragment(), View.OnClickListener {
    /**
     * Container of the store button; hidden in the cases that offer no link.
     */
    private var llAppStoreButton: LinearLayout? = null
    private var wrongAppPrompt: TextView? = null
    private var titleView: TextView? = null
    private var appLogo: ImageView? = null
    private var helpText: TextView? = null
    private var storeLink: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_incompatible,
            container, false
        )

        rootView?.run {
            // The fragment itself is the click listener and dispatches on the view id in onClick.
            val btPlayStore = findViewById<ImageView>(R.id.imgPlayStoreButtton)
            btPlayStore.setOnClickListener(this@FragmentIncompatible)
            btPlayStore.isSoundEffectsEnabled = true
            wrongAppPrompt = findViewById(R.id.tvWrongAppPromptString)
            titleView = findViewById(R.id.tvTitleString)
            appLogo = findViewById(R.id.ivAppLogo)
            helpText = findViewById(R.id.tvForHelpString)
            llAppStoreButton = findViewById(R.id.llAppStoreButton)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        val strApp: String

        // The first branch runs when the AA service is missing and the device is either not a
        // wall-mounted touch screen or its package name lacks myair5. Any device with the service
        // installed, or a wall-mounted screen on a myair5 package, takes the else branch.
        if (!hardwareInfo.isAaServiceInstalled && (!DeviceUtils.isWallMountedTouchScreen() || ActivityMain.packageNameRef?.contains("myair5") != true)) {
            synchronized(MasterStore::class.java) {
                val store = MasterStore.getInstance()
                // A system error from UartHelper takes priority over the system-type mapping; the
                // user is sent to the touch screen and no store link is offered.
                if (UartHelper.hasSystemError()) {
                    val errCode = AppUtils.getErrorCodeText(context)
                    // AA128 and AA129 add an incompatible App line under the error code text;
                    // other codes show the code text alone. Enum constants are singletons, so ===
                    // matches them just as == would.
                    val isCorrectAppCausingError =
                        store.masterData.system.tspErrorCode === TspErrorCode.AA128 || store.masterData.system.tspErrorCode === TspErrorCode.AA129
                    val titleSuffix =
                        if (isCorrectAppCausingError) AppUtils.getErrorCodeText(
                            context
                        ) + "\nincompatible App" else errCode

                    titleView!!.text = titleSuffix
                    wrongAppPrompt!!.text =
                        "Please check your wall mounted touch screen for further information."
                    helpText!!.visibility = View.GONE
                    llAppStoreButton!!.visibility = View.GONE
                } else {
                    // Order matters here. Exact matches for zone10 and zone10e come before the
                    // contains checks, and contains lets suffixed types match; for example,
                    // MyAir4i maps to MyAir4, and any type containing MyAir5 maps to MyPlace.
                    if (store.systemType != null) {
                        if (store.systemType == "MyAir3") {
                            storeLink = "details?id=com.renrilin.advantage.myair3"
                            strApp = "MyAir3"
                        } else if (store.systemType == "zone10") {
                            storeLink = "details?id=com.renrilin.advantage.zone10bw"
                            strApp = "zone10"
                        } else if (store.systemType == "zone10e") {
                            storeLink = "details?id=com.renrilin.advantage.zone10"
                            strApp = "zone10e"
                        } else if (store.systemType!!.contains("MyAir4")) {
                            storeLink = "details?id=com.renrilin.advantage.myair4"
                            strApp = "MyAir4"
                        } else if (store.systemType!!.contains("MyAir5") || store.systemType == "CB ZL") {
                            storeLink = "details?id=com.renrilin.advantage.myair5"
                            strApp = "MyPlace"
                        } else if (store.systemType!!.contains("e-zone")) {
                            storeLink = "details?id=com.renrilin.advantage.ezone"
                            strApp = "e-zone"
                        } else if (store.systemType!!.contains("anywAiR")) {
                            storeLink = "details?id=com.dair.anywair"
                            strApp = "anywAiR"
                        } else if (store.systemType == "MyAir1" || store.systemType == "MyAir2") {
                            storeLink = "details?id=advantage.air.myair"
                            strApp = "MyAir"
                        } else if (store.systemType == "vams") {
                            // vams gets no link, so its button is hidden at once.
                            strApp = "vams"
                            llAppStoreButton!!.visibility = View.GONE
                        } else {
                            // An unrecognised type falls back to a publisher search and an empty
                            // label, which the display step below treats as undetermined.
                            strApp = ""
                            storeLink = "search?q=pub:Advantage%20Air"
                        }
                    } else {
                        strApp = ""
                        storeLink = "search?q=pub:Advantage%20Air"
                    }

                    // Formatted with the label before the display choice, but only the standard
                    // case uses it.
                    val strInstruction = getString(R.string.incompatInstructionString, strApp)

                    //check for an incompatible zone10 system on the zone10e app
                    if (strApp == "zone10" && ActivityMain.packageNameRef?.contains("zone10") == true) {
                        titleView!!.visibility = View.INVISIBLE
                        appLogo!!.visibility = View.VISIBLE
                        helpText!!.visibility = View.VISIBLE

                        wrongAppPrompt!!.setText(R.string.incompatibleZone10SystemDetectedOnZone10eAppMessageString)
                    } else if (strApp.isEmpty()) {
                        titleView!!.visibility = View.INVISIBLE
                        wrongAppPrompt!!.text = "unable to determine system type"
                        helpText!!.visibility = View.GONE
                        llAppStoreButton!!.visibility = View.GONE
                    } else if (strApp == "vams") {
                        wrongAppPrompt!!.text = "This App is not compatible with your system."
                        helpText!!.visibility = View.GONE
                        llAppStoreButton!!.visibility = View.GONE
                    } else if (strApp == "MyPlace" && DeviceUtils.isWallMountedTouchScreen()) {
                        wrongAppPrompt!!.text =
                            "This wall mounted touch screen is not compatible with your system."
                        helpText!!.visibility = View.GONE
                        llAppStoreButton!!.visibility = View.GONE
                    } else {    //all standard cases are handled here
                        titleView!!.visibility = View.VISIBLE
                        appLogo!!.visibility = View.GONE
                        helpText!!.visibility = View.INVISIBLE
                        wrongAppPrompt!!.text = strInstruction
                    }
                }
            }
        } else {
            // Reached when the AA service is installed, or on a wall-mounted touch screen running
            // a myair5 package.
            synchronized(MasterStore::class.java) {
                val store = MasterStore.getInstance()
                val systemType = store.systemType

                // True for both null and empty: a null type makes the safe call yield null, and
                // null is not false.
                if (systemType?.isEmpty() != false) {
                    val tspErrorCode = store.masterData.system.tspErrorCode

                    // Only AA123 to AA127 replace the title with the error code text. Any other
                    // non-null code leaves the title as laid out, and a null code clears it.
                    if (tspErrorCode != null) {
                        val isWrongAppCausingError =
                            tspErrorCode === TspErrorCode.AA123 || tspErrorCode === TspErrorCode.AA124
                                    || tspErrorCode === TspErrorCode.AA125 || tspErrorCode === TspErrorCode.AA126 ||
                                    tspErrorCode === TspErrorCode.AA127
                        if (isWrongAppCausingError) {
                            titleView!!.text = AppUtils.getErrorCodeText(context)
                        }
                    } else {
                        titleView!!.text = ""
                    }

                    wrongAppPrompt!!.text =
                        "unable to determine system type" + "\ncheck cable from CB to aircon" +
                                "\ncheck cable from CB to TSP" + "\ncheck your Apps are up to date"

                    helpText!!.visibility = View.GONE
                    llAppStoreButton!!.visibility = View.GONE
                } else {
                    //this is the actually incompatible version

                    val appName: String =
                        if (ActivityMain.packageNameRef?.contains("myair4") == true) "MyAir4" else if (ActivityMain.packageNameRef?.contains(
                                "ezone"
                            ) == true
                        ) "e-zone" else if (ActivityMain.packageNameRef?.contains("myair5") == true) "MyPlace" else if (ActivityMain.packageNameRef?.contains(
                                "vams"
                            ) == true
                        ) "VAMS" else if (ActivityMain.packageNameRef?.contains("anywair") == true) "anywAiR" else "zone10e"

                    // Turns a few system types into display names; all other types are shown as
                    // they are.
                    var hardwareName = when (systemType) {
                        "MyAir5" -> "MyPlace"
                        "MyAir4i" -> "MyAir4"
                        "anywAiR" -> "anywAiR"
                        "e-zonei" -> "e-zone"
                        else -> systemType
                    }

                    // Wall-mounted screens, tablets, phones, TVs and watches all report 7. TSP
                    // tablets are told apart by the device model; for example, a model containing
                    // SM-T gives S. Any other device gives an empty type.
                    val tspType: String = if (DeviceUtils.isWallMountedTouchScreen()
                        || DeviceUtils.isTablet()
                        || DeviceUtils.isPhone() || DeviceUtils.isTv() || DeviceUtils.isWatch()
                    ) {
                        "7";
                    } else if (DeviceUtils.isTspTablet()) {
                        if (Build.MODEL.contains("PIC10")) {
                            "10";
                        } else if (Build.MODEL.contains("SM-T")) {
                            "S";
                        } else {
                            "8";
                        }
                    } else {
                        ""
                    }

                    // Title is the normalizeText result for a fixed code, followed by a second
                    // line.
                    val title = Utility.normalizeText("AA129T") + "\nincompatible App"
                    titleView!!.text = title

                    // The message lists the app, hardware and screen type side by side so the
                    // mismatch can be read off, and the store button stays hidden because no
                    // single app is suggested.
                    var strMessage = "This App does not match your system.\n"
                    strMessage += "App: $appName\n"
                    strMessage += "CB: $hardwareName\n"
                    strMessage += "TSP type: $tspType\n"
                    strMessage += "\nYou can call us for advice on 1300 000 000"
                    wrongAppPrompt!!.text = strMessage
                    llAppStoreButton!!.visibility = View.GONE
                    helpText!!.visibility = View.GONE
                }
            }
        }

        // Runs after either branch on every resume. A null system type is logged as an exception
        // that carries the AA service state and the exported master data JSON; the screen is not
        // changed.
        synchronized(MasterStore::class.java) {
            val store = MasterStore.getInstance()

            if (store.systemType == null) {
                val json = store.masterData.generateJSONStringForExport()

                CommonFuncs.logException(
                    RuntimeException(
                        "FragmentInCompatible " +
                                "- systemType is null! - onAAHardware: ${hardwareInfo.isAaServiceInstalled} - json: $json"
                    )
                )
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgPlayStoreButtton -> {
                val strUrl = "market://$storeLink"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(strUrl)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        }
    }
}
