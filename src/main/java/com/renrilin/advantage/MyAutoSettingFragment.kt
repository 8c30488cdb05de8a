/*
 * Lets the user step the MyAuto cool and heat targets up or down by one and shows them, with an
 * in-page help WebView. A plus or minus tap goes from onClick, which reads the zone index from the
 * view tag, through handleZoneButton to adjustZoneTemp. That method saves the new pair under the
 * MasterStore class lock only when the whole pair is valid, then re-reads the labels. A step that
 * breaks a rule turns that rule text to the heat colour, and one shared ColorResetTask on the
 * activity's main handler turns all three back to dark grey a second later. onCreateView must run
 * first, since the other methods dereference the views it finds.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.content.res.ResourcesCompat
import com.renrilin.advantage.aircon.ViewUserTouchArea
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

class MyAutoSettingFragment : BaseFragment(), View.OnClickListener {

    private var coolConstantMark: ImageView? = null
    private var heatConstantMark: ImageView? = null
    private var timer: CountDownTimer? = null
    private lateinit var coolTargetLayout: LinearLayout
    private var heatTargetLayout: LinearLayout? = null
    private lateinit var coolTargetTitleText: TextView
    private var heatTargetTitleText: TextView? = null
    private var coolMinusArea: ViewUserTouchArea? = null
    private var coolPlusArea: ViewUserTouchArea? = null
    private var heatMinusArea: ViewUserTouchArea? = null
    private var heatPlusArea: ViewUserTouchArea? = null
    private var coolTempText: TextView? = null
    private var heatTempText: TextView? = null
    private var coolZoneLayout: RelativeLayout? = null
    private var heatZoneLayout: RelativeLayout? = null
    private var myAutoCoolRuleText: TextView? = null
    private var myAutoHeatRuleText: TextView? = null
    private var myAutoRule2Text: TextView? = null

    // Help WebView
    private var helpToggle: ToggleButton? = null
    private var helpLayout: LinearLayout? = null
    private var helpWebView: WebView? = null
    /**
     * One shared instance, so removeCallbacks in the highlight methods and in onDestroyView can
     * find and cancel whichever reset is pending.
     */
    private val colorResetTask = ColorResetTask(this)

    companion object {
        private val tag: String = MyAutoSettingFragment::class.java.simpleName
        // The help page is picked by whether ActivityMain.packageNameRef contains "myair5" or
        // "ezone". If it contains neither, no page is loaded.
        private val helpUrlMyair5 = "file:///android_asset/aircon_help_account_linking.html"
        private val helpUrlEzone = "file:///android_asset/aircon_help_account_linking_ezone.html"
    }


    /**
     * Turns the cool rule text to the heat colour, then restarts the one-second reset. The pending
     * reset is removed first, so repeated taps keep the highlight for a full second after the last
     * tap rather than clearing it early. Nothing happens when ActivityMain.getInstance() returns
     * null.
     */
    private fun highlightCoolRule() {
        val activity = ActivityMain.getInstance()
        if (activity != null) {
            val handler = activity.mainHandler
            handler.removeCallbacks(colorResetTask)
            myAutoCoolRuleText!!.setTextColor(ResourcesCompat.getColor(resources, R.color.heat, null))
            // delay for interval
            handler.postDelayed(colorResetTask, 1000.toLong())
        }
    }

    /**
     * Same flow as highlightCoolRule, for the rule text shown when the cool and heat values fail
     * the difference check.
     */
    private fun highlightRule2() {
        val activity = ActivityMain.getInstance()
        if (activity != null) {
            val handler = activity.mainHandler
            handler.removeCallbacks(colorResetTask)
            myAutoRule2Text!!.setTextColor(ResourcesCompat.getColor(resources, R.color.heat, null))
            // delay for interval
            handler.postDelayed(colorResetTask, 1000.toLong())
        }
    }

    /**
     * Same flow as highlightCoolRule, for the heat rule text.
     */
    private fun highlightHeatRule() {
        val activity = ActivityMain.getInstance()
        if (activity != null) {
            val handler = activity.mainHandler
            handler.removeCallbacks(colorResetTask)
            myAutoHeatRuleText!!.setTextColor(ResourcesCompat.getColor(resources, R.color.heat, null))
            // delay for interval
            handler.postDelayed(colorResetTask, 1000.toLong())
        }
    }

    /**
     * Starts from the defaults 24 and 20 and keeps them unless the stored cool and heat targets
     * pass isMyAutoRangeValid as a pair. The labels are left unchanged when there is no current
     * aircon key or no aircon for it. Example: a stored pair that fails the check still shows 24
     * and 20, and those defaults are not written back to the store here.
     */
    private fun updateTempLabels() {
        var coolTemp = 24
        var heatTemp = 20
        synchronized(MasterStore::class.java) {
            val master = MasterStore.instance
            if (master.getCurrentAirconKey() != null) {
                val aircon = master.getAircon(master.getCurrentAirconKey())
                if (aircon != null) {
                    if (AirconData.isMyAutoRangeValid(aircon.info.myAutoCoolTargetTemp,aircon.info.myAutoHeatTargetTemp)) {
                        coolTemp = aircon.info.myAutoCoolTargetTemp!!
                        heatTemp = aircon.info.myAutoHeatTargetTemp!!
                    }

                    setZoneTempText(0, coolTemp)
                    setZoneTempText(1, heatTemp)
                }
            }
        }
    }

    /**
     * Maps the tapped view id to a step direction. zoneNumber comes from the tag set in
     * onCreateView: 0 for cool, 1 for heat.
     */
    private fun handleZoneButton(view: View, zoneNumber: Int) {
        when (view.id) {
            R.id.touchAreaZoneMinusButton -> {
                Timber.d( "zoneminus:" + zoneNumber)
                adjustZoneTemp(zoneNumber, false)
            }

            R.id.touchAreaZonePlusButton -> {
                Timber.d( "zoneplus:" + zoneNumber)
                adjustZoneTemp(zoneNumber, true)
            }
        }
    }


    /**
     * Zone 0 writes the cool label; every other number writes the heat label.
     */
    private fun setZoneTempText(zoneNumber: Int, temp: Int) {
        val text = temp.toString() + resources.getString(R.string.setToTempUnitDegree)
        if (zoneNumber == 0) {
            coolTempText!!.text = text
        } else {
            heatTempText!!.text = text
        }
    }


    /**
     * Reads the current pair, moves one value by one, checks the single rule tied to that
     * direction, and saves only if the new pair passes the full range check. If the stored pair is
     * invalid, it is first replaced on the stored object with 24 and 20. Example: with cool 24 and
     * heat 20, cool minus gives 23 and 20. If the difference check fails, rule 2 is highlighted,
     * and the pair is saved only if isMyAutoRangeValid(23, 20) holds.
     */
    private fun adjustZoneTemp(zoneNumber: Int, increase: Boolean) {
        var coolTemp: Int
        var heatTemp: Int

        synchronized(MasterStore::class.java) {
            val master = MasterStore.instance
            val aircon = master.getAircon()
            if (aircon != null) {
                // gets valid cool and heat values from range or initialise if invalid
                if (!AirconData.isMyAutoRangeValid(aircon.info.myAutoCoolTargetTemp, aircon.info.myAutoHeatTargetTemp)) {
                    // reset defaults and carry on
                    aircon.info.myAutoCoolTargetTemp = 24
                    aircon.info.myAutoHeatTargetTemp = 20
                }
                coolTemp = aircon.info.myAutoCoolTargetTemp!!
                heatTemp = aircon.info.myAutoHeatTargetTemp!!

                // increase or decrease the selected value by 1
                if (increase) {
                    if (zoneNumber == 0) {
                        // Raising cool is checked against the cool value rule alone, while
                        // lowering cool is checked against the cool and heat difference rule. Heat
                        // mirrors this: raising it checks the difference, lowering it checks the
                        // heat value rule.
                        coolTemp++
                        if (!AirconData.isMyAutoRangeCoolValueValid(coolTemp)) {
                            highlightCoolRule()
                        }
                    } else {
                        heatTemp++
                        if (!AirconData.isMyAutoRangeHeatAndCoolDifferenceValid(coolTemp, heatTemp)) {
                            highlightRule2()
                        }
                    }
                } else {
                    if (zoneNumber == 0) {
                        coolTemp--
                        if (!AirconData.isMyAutoRangeHeatAndCoolDifferenceValid(coolTemp, heatTemp)) {
                            highlightRule2()
                        }
                    } else {
                        heatTemp--
                        if (!AirconData.isMyAutoRangeHeatValueValid(heatTemp)) {
                            highlightHeatRule()
                        }
                    }
                }

                // A step that fails this check is dropped. Nothing is stored and the labels keep
                // the last saved values, so the highlight is the only feedback.
                if (AirconData.isMyAutoRangeValid(coolTemp, heatTemp)) {
                    master.setAirconMyAutoSetting(master.getCurrentAirconKey(), coolTemp, heatTemp)
                    updateTempLabels()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The view is not attached to container here; the returned view is attached by the
        // fragment manager.
        val view: View = inflater.inflate(R.layout.fragment_myauto_setting, container, false)

        // assign text views
        myAutoCoolRuleText = view.findViewById(R.id.myauto_cool_rule)
        myAutoHeatRuleText = view.findViewById(R.id.myauto_heat_rule)
        myAutoRule2Text = view.findViewById(R.id.myauto_rule2)


        // Assign zone layout references
        coolTargetLayout = view.findViewById(R.id.cool_to_range)
        // Both target rows hold children with the same ids, so each lookup runs on its own row
        // rather than on the root view.
        coolTargetTitleText = coolTargetLayout.findViewById(R.id.zonenametxt)
        coolTargetTitleText.text = "Cool to:"
        coolTargetTitleText.setTextColor(resources.getColor(R.color.zones_main_text))

        coolZoneLayout = coolTargetLayout.findViewById(R.id.zonename)
        coolZoneLayout!!.setBackgroundResource(R.drawable.round_blue_button_pressed)

        coolConstantMark = coolTargetLayout.findViewById(R.id.imgConstantMark)
        coolConstantMark!!.visibility = View.INVISIBLE

        coolTempText = coolTargetLayout.findViewById(R.id.zoneTemp)

        // assign zone layout references
        heatTargetLayout = view.findViewById(R.id.heat_to_range)
        heatTargetTitleText = heatTargetLayout!!.findViewById(R.id.zonenametxt)
        heatTargetTitleText!!.text = "Heat to:"
        heatTargetTitleText!!.setTextColor(resources.getColor(R.color.zones_main_text))

        heatZoneLayout = heatTargetLayout!!.findViewById(R.id.zonename)
        heatZoneLayout!!.setBackgroundResource(R.drawable.round_orange_button_pressed)

        heatConstantMark = heatTargetLayout!!.findViewById(R.id.imgConstantMark)
        heatConstantMark!!.visibility = View.INVISIBLE

        heatTempText = heatTargetLayout!!.findViewById(R.id.zoneTemp)

        coolMinusArea = coolTargetLayout.findViewById(R.id.touchAreaZoneMinusButton)
        // The tag carries the zone index that onClick reads back: 0 for the cool row, 1 for the
        // heat row.
        coolMinusArea!!.tag = 0
        coolMinusArea!!.setOnClickListener(this)

        coolPlusArea = coolTargetLayout.findViewById(R.id.touchAreaZonePlusButton)
        coolPlusArea!!.tag = 0
        coolPlusArea!!.setOnClickListener(this)

        heatMinusArea = heatTargetLayout!!.findViewById(R.id.touchAreaZoneMinusButton)
        heatMinusArea!!.tag = 1
        heatMinusArea!!.setOnClickListener(this)

        heatPlusArea = heatTargetLayout!!.findViewById(R.id.touchAreaZonePlusButton)
        heatPlusArea!!.tag = 1
        heatPlusArea!!.setOnClickListener(this)

        //assign the buttons
        val backButton = view.findViewById<Button>(R.id.btnBack)
        backButton.setOnClickListener(this)

        // assign help button and help screen
        helpToggle = view.findViewById<ToggleButton>(R.id.btnHelp)
        helpToggle!!.setOnClickListener(this)

        // assign help
        helpLayout = view.findViewById(R.id.layout_help_webview)
        helpWebView = view.findViewById(R.id.help_webview)

        // Fills both labels from the store before the view is returned.
        updateTempLabels()
        return view

    }

    /**
     * Cancels the timer and removes any pending colour reset, so the reset does not run against
     * views that have been torn down.
     */
    override fun onDestroyView() {
        timer?.cancel()
        ActivityMain.getInstance()?.mainHandler?.removeCallbacks(colorResetTask)
        super.onDestroyView()
    }

    /**
     * Leaving the screen unchecks the help toggle, hides the help panel and reloads the page for
     * this package, so the panel starts closed next time.
     */
    override fun onPause() {
        super.onPause()

        //close help
        helpToggle!!.isChecked = false
        helpLayout!!.visibility = View.GONE

        if (ActivityMain.packageNameRef?.contains("myair5") == true) {
            helpWebView!!.loadUrl(helpUrlMyair5)
        } else if (ActivityMain.packageNameRef?.contains("ezone") == true) {
            helpWebView!!.loadUrl(helpUrlEzone)
        }


        // The labels are refreshed from the store here as well as when the view is made and after
        // each saved step.
        updateTempLabels()

    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.btnHelp -> {
                // ToggleButton flips its checked state before the click listener runs, so checked
                // here means help was just opened. Setting a plain WebViewClient keeps link loads
                // inside this WebView.
                if (helpToggle!!.isChecked) {

                    if (ActivityMain.packageNameRef?.contains("myair5") == true) {
                        helpWebView!!.webViewClient = WebViewClient()
                        helpWebView!!.loadUrl(helpUrlMyair5)
                    } else if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                        helpWebView!!.webViewClient = WebViewClient()
                        helpWebView!!.loadUrl(helpUrlEzone)
                    }


                    // show help screen
                    helpLayout!!.visibility = View.VISIBLE
                } else {
                    helpLayout!!.visibility = View.GONE
                }
            }

            // go back to the advanced setup unless the help screen is showing
            R.id.btnBack -> if (helpLayout!!.visibility != View.VISIBLE) {
                    AppUtils.showMainMessageAction(requireActivity(), "FragmentAdvancedSetup", 0, SharedPreferencesStore.lastAirconFragment)
                }


            // handle minus and plus zone adjustments
            R.id.touchAreaZoneMinusButton,
            R.id.touchAreaZonePlusButton -> {
                // get the tag to find out which zone the button applies
                val tag = v.tag as Int
                // Both rows share these button ids, so the Int tag set in onCreateView is the only
                // way to tell cool from heat here.
                handleZoneButton(v, tag)
            }
        }
    }

    /**
     * Holds the fragment weakly, so a reset still waiting on the handler queue does not keep the
     * fragment reachable. If the fragment has been collected, run does nothing.
     */
    private class ColorResetTask(fragment: MyAutoSettingFragment) : Runnable {
        val fragmentRef : WeakReference<MyAutoSettingFragment>

        init {
            fragmentRef = WeakReference(fragment)
        }
        override fun run() {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                // All three rule texts are reset together, whichever one was highlighted.
                fragment.myAutoCoolRuleText!!.setTextColor(ResourcesCompat.getColor(fragment.resources, R.color.darkgrey, null))
                fragment.myAutoHeatRuleText!!.setTextColor(ResourcesCompat.getColor(fragment.resources, R.color.darkgrey, null))
                fragment.myAutoRule2Text!!.setTextColor(ResourcesCompat.getColor(fragment.resources, R.color.darkgrey, null))
            }
        }
    }

}
