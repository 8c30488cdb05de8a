/*
 * Shows the advanced system information screen, can email the remote access logs, and keeps its
 * text up to date while the page is visible. onCreateView inflates the layout and hides the system
 * ID panel when no ID image applies. onResume registers a local broadcast receiver for the system
 * data update action and refreshes at once, and onPause unregisters it. Between those calls, the
 * receiver reaches the fragment through a weak reference and calls updateSystemInfo.
 * updateSystemInfo dereferences views found in onCreateView, so it must not run before the view
 * exists.
 */
package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.di2.LogBuffer
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.Constants
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Displays system information and emails the remote access logs.
 */
class AdvancedInfoFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set in onCreateView; systemIdImage and descText1 are dereferenced with !! in
     * updateSystemInfo.
     */
    private var systemIdImage: ImageView? = null
    private var descText1: TextView? = null
    private var descText2: TextView? = null
    /**
     * Looked up only in landscape, so it stays null in portrait; updateSystemInfo writes to it
     * with a safe call.
     */
    private var descText3: TextView? = null
    private lateinit var emailButton: Button
    private val airconInfo: AirconFunctions = KoinJavaComponent.get(AirconFunctions::class.java)

    /**
     * Set only by newInstance; when it is null or the pager has been collected, the back button
     * calls saveSystemType instead of changing pages.
     */
    private var viewPagerRef: WeakReference<LockableViewPager>? = null

    /**
     * Holds a reference to a fragment without preventing it from being disposed.
     * Updates this fragment when the system data updates.
     */
    private class FragmentUpdateReceiver(
        fragment: AdvancedInfoFragment
    ) : BroadcastReceiver() {
        /**
         * Weak so the registered receiver does not keep the fragment alive; onReceive returns
         * without doing anything once the fragment is collected.
         */
        private val fragmentRef: WeakReference<AdvancedInfoFragment>

        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val fragment =
                fragmentRef.get()
                    ?: return
            val action = intent.action
            if (action != null) {
                // Only the system data update action is handled; any other action is ignored
                // without a log line.
                when (action) {
                    "com.renrilin.advantage.systemDataUpdate" -> {
                        Timber.d("dataSystemData changed - updating")
                        fragment.updateSystemInfo()
                    }
                }
            } else {
                Timber.d("Warning null intent.getAction")
            }
        }

        init {
            fragmentRef = WeakReference<AdvancedInfoFragment>(fragment)
        }
    }

    /**
     * A single instance per fragment, so the object registered in onResume is the same one
     * unregistered in onPause.
     */
    private val receiver: FragmentUpdateReceiver = FragmentUpdateReceiver(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_advanced_info, container, false)
        view.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        view.findViewById<View>(R.id.btnBack).isSoundEffectsEnabled = true
        descText1 = view.findViewById(R.id.txtDesc1)
        descText2 = view.findViewById(R.id.txtDesc2)
        if (view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            descText3 = view.findViewById(R.id.txtDesc3)
        }
        this.systemIdImage = view.findViewById(R.id.ivSystemID)
        emailButton = view.findViewById(R.id.emailUsButton)
        emailButton.setOnClickListener {
            sendAdvancedInfoEmail()
        }

        // rfSysId counts from 1 while systemIdImages counts from 0: an ID of 1 selects id1 and 16
        // selects id16, while 0 or 17 gives index -1 or 16, which is out of range, so the panel is
        // hidden.
        val remoteId: Int = AirconFunctions.rfSysId
        val imageNo: Int = remoteId - 1
        // The system ID is only shown outside demo mode and CB firmware, not on 10 zone layouts,
        // and only when there is an ID image for it
        var clearImage = true
        if (!AppUtils.isDemo() && !AirconFunctions.isCbFirmwareSupported) {
            val currentTag = ActivityMain.packageNameRef
            // A null package name counts as not being a 10 zone layout.
            if ((currentTag == null || !currentTag.contains("zone10")) &&
                imageNo >= 0 && imageNo < systemIdImages.size
            ) {
                clearImage = false
            }
        }

        // The whole ID layout is removed here, while updateSystemInfo only makes the image
        // invisible when the index is out of range.
        if (clearImage) {
            view.findViewById<LinearLayout>(R.id.systemIdLayout).visibility = View.GONE
            if (view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val panel = view.findViewById<LinearLayout>(R.id.topLeftPanel)
                // Give the panel ID the whole of the top area
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
                panel.layoutParams = layoutParams

                val labelColour = view.findViewById<LinearLayout>(R.id.leftPanelDummyLayout)
                labelColour.visibility = View.GONE
            }
        }

        // findViewById returns null when the inflated layout has no such view, so the check avoids
        // a null dereference on layouts without the optional section.
        if (AppUtils.isVams && view.findViewById<View>(R.id.llAdvancedInfoOptional) != null) {
            view.findViewById<View>(R.id.llAdvancedInfoOptional)
                .visibility = View.GONE
        }

        return view
    }

    override fun onPause() {
        super.onPause()

        try {
            val localBroadcastManager =
                LocalBroadcastManager.getInstance(requireActivity())
            // Unregister since the activity is not visible
            localBroadcastManager.unregisterReceiver(receiver)
        } catch (iae: IllegalArgumentException) {
            CommonFuncs.reportCrash(iae)
        }
    }

    override fun onResume() {
        super.onResume()
        // The action string must match the one tested in FragmentUpdateReceiver.onReceive, or the
        // refreshes will never arrive.
        val filter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        // Register to receive updates from the system
        localBroadcastManager.registerReceiver(receiver, filter)

        // Update any system data - could have changed while page obscured
        updateSystemInfo()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btnBack) {
            if (this.viewPagerRef != null && viewPagerRef!!.get() != null) {
                val viewPager = viewPagerRef!!.get()!!
                // Jumps straight to page index 9 without smooth scrolling.
                viewPager.setCurrentItem(9, false)
            } else {
                saveSystemType()
            }
        }
    }

    /**
     * Declared on an instance rather than in the companion, so a caller needs an existing fragment
     * to create a new one; the section number is stored in the arguments under "position", and the
     * pager is held only weakly.
     */
    fun newInstance(
        sectionNumber: Int,
        viewPager: LockableViewPager?
    ): AdvancedInfoFragment {
        val fragment = AdvancedInfoFragment()
        fragment.viewPagerRef =
            WeakReference(
                viewPager
            )
        val args = Bundle()
        args.putInt(ARG_POSITION, sectionNumber)
        fragment.arguments = args
        return fragment
    }

    /**
     * Called from onResume and from the receiver. In landscape, descText2 gets the short summary
     * and descText3 the system details; in portrait, VAMS builds get the short summary and all
     * others the full one. The image uses the same index rule as onCreateView but ignores demo
     * mode and firmware, which matters only while the ID layout is still visible.
     */
    fun updateSystemInfo() {
        descText1!!.text = AirconFunctions.getDeviceInfo(requireActivity())
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            descText2!!.text = AirconFunctions.getStatusSummary(context)
            descText3?.text = AirconFunctions.systemDetails
        } else {
            if (AppUtils.isVams) {
                // Short summary
                descText2!!.text = AirconFunctions.getStatusSummary(context)
            } else {
                // Expanded summary
                descText2!!.text = AirconFunctions.getFullStatusSummary(context)
            }
        }
        val remoteId: Int = AirconFunctions.rfSysId
        val imageNo: Int = remoteId - 1
        Timber.d("DBG imageNo =$imageNo")
        if (imageNo >= 0 &&
            imageNo < systemIdImages.size
        ) {
            systemIdImage!!.setImageResource(systemIdImages[imageNo])
            systemIdImage!!.visibility = View.VISIBLE
        } else {
            systemIdImage!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Joins every log line with a newline while holding the lock of the list returned by getLines,
     * then sends the same subject and body to one of three address lists. Anywair builds use the
     * OEM assist list, otherwise a locale country of NZ uses the support list, and every other
     * country uses the contact list.
     */
    private fun sendAdvancedInfoEmail() {
        val s = StringBuilder()
        val logBuffer: LogBuffer = KoinJavaComponent.get(LogBuffer::class.java)
        synchronized(logBuffer.getLines()) {
            for (msg in logBuffer.getLines()) {
                s.append(msg)
                s.append("\n")
            }
        }
        if (AppUtils.isAnywair()) {
            AppUtils.sendEmail(
                Constants.OEM_ASSIST_EMAILS,
                airconInfo.getDeviceDescription("Adv Info for"),
                airconInfo.getAirconInfoText() + "\n Remote access logs \n" + s
            )
        } else {
            val country =
                requireContext().resources.configuration.locale.country
            if (country == "NZ") {
                AppUtils.sendEmail(
                    Constants.SUPPORT_EMAILS,
                    airconInfo.getDeviceDescription("Adv Info for"),
                    airconInfo.getAirconInfoText() + "\n Remote access logs \n" + s
                )
            } else {
                AppUtils.sendEmail(
                    Constants.CONTACT_EMAILS,
                    airconInfo.getDeviceDescription("Adv Info for"),
                    airconInfo.getAirconInfoText() + "\n Remote access logs \n" + s
                )
            }
        }
    }

    companion object {
        private val TAG: String = AdvancedInfoFragment::class.java.simpleName
        private const val ARG_POSITION = "position"
        /**
         * Sixteen images, so only rfSysId values 1 to 16 show an ID image.
         */
        private val systemIdImages: IntArray =
            intArrayOf(
                R.drawable.id1,
                R.drawable.id2,
                R.drawable.id3,
                R.drawable.id4,
                R.drawable.id5,
                R.drawable.id6,
                R.drawable.id7,
                R.drawable.id8,
                R.drawable.id9,
                R.drawable.id10,
                R.drawable.id11,
                R.drawable.id12,
                R.drawable.id13,
                R.drawable.id14,
                R.drawable.id15,
                R.drawable.id16
            )
    }
}
