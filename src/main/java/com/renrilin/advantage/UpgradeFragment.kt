/*
 * Lists up to four companion apps that can be updated, each row linking to its store page, plus a
 * "later" button that either ends the screen or first raises one of two warning dialogs.
 * onCreateView builds four parallel lists of row views, store buttons, ticks and name labels,
 * indexed by the ITEM_ constants. Each onResume then uses VersionCheckThread and CommonFuncs
 * install and usability checks to decide which rows are visible and to tag the rows that can be
 * opened. Clicks on a tagged row or on its button resolve to a store path in openPlayStore. Reads
 * of MasterStore are done while holding a lock on the MasterStore class.
 */
package com.renrilin.advantage

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.myair5.R

class UpgradeFragment : ListenerFragment(), View.OnClickListener {

    private var laterButton: Button? = null
    private var aawacaView: View? = null
    private var aawaca2View: View? = null
    private var blurbView: View? = null
    private var instructionsText: TextView? = null
    /**
     * Set by updateItemVisibility. In openPlayStore it decides whether the first row opens this
     * app's own listing (true) or the aaservice listing (false).
     */
    private var myPlaceUpgradeNeeded = false
    /**
     * buttons, itemViews, tickViews and nameTexts are parallel: index N in each belongs to the row
     * whose ITEM_ constant is N.
     */
    private val buttons = ArrayList<Button>()
    private val itemViews = ArrayList<View>()
    private val tickViews = ArrayList<ImageView>()
    private val nameTexts = ArrayList<TextView>()
    /**
     * Non-null only while the matching dialog is shown; the dismiss methods reset it to null.
     */
    private var wacaUpdateDialog: Dialog? = null
    private var lightsWarningDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_upgrade, container, false)

        // setupUpgradeItem inserts at a fixed index, so these lists are emptied first when the
        // view is rebuilt.
        itemViews.clear()
        buttons.clear()

        // The calls must run in index order 0 to 3, because ArrayList.add(index, element) throws
        // IndexOutOfBoundsException when the index exceeds the current size.
        setupUpgradeItem(view, R.id.upgrade_myplace, ITEM_MYPLACE)
        setupUpgradeItem(view, R.id.upgrade_aaservice, ITEM_AASERVICE)
        setupUpgradeItem(view, R.id.upgrade_aawaca, ITEM_AAWACA)
        setupUpgradeItem(view, R.id.upgrade_aawaca2, ITEM_AAWACA2)

        aawacaView = view.findViewById(R.id.upgrade_aawaca)
        aawaca2View = view.findViewById(R.id.upgrade_aawaca2)
        
        blurbView = view.findViewById(R.id.upgrade_blurb)
        instructionsText = view.findViewById(R.id.instructions)

        laterButton = view.findViewById(R.id.upgrade_later)
        // onResume may later hide this button.
        laterButton!!.setOnClickListener(this)

        // Version info
        val versionView = view.findViewById<TextView>(R.id.aa_version_text)
        versionView.text = "v15.1530 "

        return view
    }

    private fun setupUpgradeItem(view: View, layoutId: Int, position: Int) {
        val item = view.findViewById<View>(layoutId)
        // The row and its store button share this listener. The button gets its index tag here,
        // but the row gets its tag only in updateItemVisibility, so openPlayStore ignores clicks
        // on a row until that has run.
        item.setOnClickListener(this)
        itemViews.add(position, item)

        val btn = item.findViewById<Button>(R.id.upgrade_play_store)
        btn.tag = position
        btn.setOnClickListener(this)
        buttons.add(position, btn)

        val tick = item.findViewById<ImageView>(R.id.upgrade_play_tick)
        tickViews.add(position, tick)

        val name = item.findViewById<TextView>(R.id.upgrade_app_name)
        nameTexts.add(position, name)
        
        // Initial labels only; updateItemVisibility may overwrite the first row's label.
        when (position) {
            ITEM_MYPLACE -> {
                if (ActivityMain.packageNameRef?.contains("myair4") == true) {
                    name.text = "MyAir4"
                } else if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                    name.text = "e-zone"
                } else if (ActivityMain.packageNameRef?.contains("zone10") == true) {
                    name.text = "Zone10e"
                } else if (ActivityMain.packageNameRef?.contains("anywair") == true) {
                    name.text = "anywAiR"
                } else {
                    name.text = "MyPlace"
                }
            }
            ITEM_AASERVICE -> {
                if (AppUtils.isAnywair()) {
                    name.text = "FGAssist"
                } else {
                    name.text = "AAService v2"
                }
            }
            ITEM_AAWACA -> name.text = "AAWACA v1"
            ITEM_AAWACA2 -> name.text = "AAWACA v2"
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // All four store buttons share one id, so openPlayStore tells them apart by the index
            // tag set in setupUpgradeItem.
            R.id.upgrade_myplace, R.id.upgrade_aaservice, R.id.upgrade_aawaca, R.id.upgrade_aawaca2, R.id.upgrade_play_store -> openPlayStore(view)
            R.id.upgrade_later -> {
                val requestThread = VersionCheckThread.getInstance(requireContext())
                // The shared VersionCheckThread's requestInFlight flag is set before the listener
                // check, so it is set even when no listener is attached.
                requestThread.requestInFlight.set(true)
                if (listener != null) {
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.getInstance()

                        // Priority order: an installed aamyapp raises the WACA dialog. Otherwise,
                        // a system with lights (the == true test treats null as false) and any
                        // AAService installed raises the lights dialog. Otherwise the listener
                        // finishes at once.
                        if (requestThread.isAaMyAppInstalled(context)) {
                            showWacaUpdateDialog()
                        } else if (masterStore.masterData.system.hasLights == true
                            && requestThread.isAaServiceAnyInstalled(context)) {
                            showLightsWarningDialog()
                        } else {
                            listener!!.onFinished()
                        }
                    }
                }
            }
            R.id.buttonBack -> dismissWacaDialog()
            R.id.buttonBackLightsDialogWarning -> dismissLightsWarningDialog()
            R.id.buttonUpdateLater -> {
                // The listener finishes before the dialog is dismissed. With no listener, the
                // dialog is still dismissed.
                listener?.onFinished()
                dismissWacaDialog()
            }
            R.id.buttonUpdateLaterLightsDialogWarning -> {
                if (listener != null) {
                    // Stores "FragmentAircon" as the last viewed fragment before finishing; this
                    // happens only when a listener is attached.
                    SharedPreferencesStore.saveLastViewedFragment(context, "FragmentAircon")
                    listener!!.onFinished()
                }
                dismissLightsWarningDialog()
            }
        }
    }

    private fun showWacaUpdateDialog() {
        // Each show creates a fresh Dialog. Its two buttons route back into this fragment's
        // onClick by id, and touches outside it do not cancel it.
        wacaUpdateDialog = Dialog(requireContext())
        wacaUpdateDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        wacaUpdateDialog!!.setContentView(R.layout.dialog_waca_update_required_warning)
        wacaUpdateDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        
        wacaUpdateDialog!!.findViewById<View>(R.id.buttonBack).setOnClickListener(this)
        wacaUpdateDialog!!.findViewById<View>(R.id.buttonUpdateLater).setOnClickListener(this)
        
        wacaUpdateDialog!!.setCanceledOnTouchOutside(false)
        wacaUpdateDialog!!.show()
    }

    private fun dismissWacaDialog() {
        wacaUpdateDialog?.dismiss()
        // Nulling the field makes a repeated dismiss a no-op.
        wacaUpdateDialog = null
    }

    private fun showLightsWarningDialog() {
        // Built like the WACA dialog, with its own layout and button ids.
        lightsWarningDialog = Dialog(requireContext())
        lightsWarningDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        lightsWarningDialog!!.setContentView(R.layout.dialog_update_required_for_lights_warning)
        lightsWarningDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        lightsWarningDialog!!.findViewById<View>(R.id.buttonBackLightsDialogWarning).setOnClickListener(this)
        lightsWarningDialog!!.findViewById<View>(R.id.buttonUpdateLaterLightsDialogWarning).setOnClickListener(this)

        lightsWarningDialog!!.setCanceledOnTouchOutside(false)
        lightsWarningDialog!!.show()
    }

    private fun dismissLightsWarningDialog() {
        lightsWarningDialog?.dismiss()
        lightsWarningDialog = null
    }

    override fun onResume() {
        super.onResume()
        // Row visibility is recomputed on every resume, so it reflects what is installed at that
        // moment.
        updateItemVisibility()
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val requestThread = VersionCheckThread.getInstance(requireContext())

            // An explicit false for hasAircons (null does not count), together with any AAService
            // being installed, hides the later button. Nothing here makes the button visible again
            // afterwards.
            if (masterStore.masterData.system.hasAircons == false
                && requestThread.isAaServiceAnyInstalled(context)
            ) {
                laterButton!!.visibility = View.GONE
            }
        }
    }

    private fun updateItemVisibility() {
        val requestThread = VersionCheckThread.getInstance(requireContext())

        // The anywair build manages only the first two rows, hides the WACA rows and blurb, and
        // returns early.
        if (com.renrilin.advantage.AppUtils.isAnywair()) {
            // Manage MyPlace for anywair
            if (VersionCheckThread.isInstalledForCurrentApp(context)) {
                buttons[ITEM_MYPLACE].visibility = View.VISIBLE
                tickViews[ITEM_MYPLACE].visibility = View.INVISIBLE
                itemViews[ITEM_MYPLACE].tag = ITEM_MYPLACE
                myPlaceUpgradeNeeded = true
            } else {
                myPlaceUpgradeNeeded = false
                // INVISIBLE keeps the row's layout space, whereas the GONE used below for the WACA
                // v1 row removes it.
                itemViews[ITEM_MYPLACE].visibility = View.INVISIBLE
            }

            // Manage FgAssist for anywair
            if (requestThread.isFgAssistUsable(context)) {
                buttons[ITEM_AASERVICE].visibility = View.VISIBLE
                tickViews[ITEM_AASERVICE].visibility = View.INVISIBLE
                itemViews[ITEM_AASERVICE].tag = ITEM_AASERVICE
            } else {
                itemViews[ITEM_AASERVICE].visibility = View.INVISIBLE
            }
            aawacaView!!.visibility = View.GONE
            blurbView!!.visibility = View.INVISIBLE
            aawaca2View!!.visibility = View.INVISIBLE
            return
        }

        // Manage MyPlace
        if (VersionCheckThread.isInstalledForCurrentApp(context)) {
            buttons[ITEM_MYPLACE].visibility = View.VISIBLE
            tickViews[ITEM_MYPLACE].visibility = View.INVISIBLE
            itemViews[ITEM_MYPLACE].tag = ITEM_MYPLACE
            myPlaceUpgradeNeeded = true
        } else if (requestThread.isAaServiceUsable(context)) {
            buttons[ITEM_MYPLACE].visibility = View.VISIBLE
            tickViews[ITEM_MYPLACE].visibility = View.INVISIBLE
            itemViews[ITEM_MYPLACE].tag = ITEM_MYPLACE
            nameTexts[ITEM_MYPLACE].text = "AAService v1"
            myPlaceUpgradeNeeded = false
        } else {
            itemViews[ITEM_MYPLACE].visibility = View.INVISIBLE
        }

        // Manage AAService
        if (requestThread.isAaService2Usable(context)) {
            buttons[ITEM_AASERVICE].visibility = View.VISIBLE
            tickViews[ITEM_AASERVICE].visibility = View.INVISIBLE
            itemViews[ITEM_AASERVICE].tag = ITEM_AASERVICE
        } else {
            itemViews[ITEM_AASERVICE].visibility = View.INVISIBLE
        }

        val commonFuncs = CommonFuncs()

        // Manage AAWACA v1
        if (commonFuncs.isInstalledAndEnabled(context, "com.advantage.air.aamyapp")) {
            aawacaView!!.visibility = View.VISIBLE
            blurbView!!.visibility = View.GONE
            if (requestThread.isAaMyAppUsable(context)) {
                // The instructions are hidden as soon as either WACA row gets a store button.
                instructionsText!!.visibility = View.INVISIBLE
                buttons[ITEM_AAWACA].visibility = View.VISIBLE
                tickViews[ITEM_AAWACA].visibility = View.INVISIBLE
                itemViews[ITEM_AAWACA].tag = ITEM_AAWACA
            } else {
                itemViews[ITEM_AAWACA].visibility = View.INVISIBLE
            }
        } else {
            aawacaView!!.visibility = View.GONE
            blurbView!!.visibility = View.INVISIBLE
        }

        // Manage AAWACA v2
        if (commonFuncs.isInstalledAndEnabled(context, "com.advantage.air.aamyapp2")) {
            aawaca2View!!.visibility = View.VISIBLE
            if (requestThread.isAaMyApp2Usable(context)) {
                instructionsText!!.visibility = View.INVISIBLE
                buttons[ITEM_AAWACA2].visibility = View.VISIBLE
                tickViews[ITEM_AAWACA2].visibility = View.INVISIBLE
                itemViews[ITEM_AAWACA2].tag = ITEM_AAWACA2
            } else {
                itemViews[ITEM_AAWACA2].visibility = View.INVISIBLE
            }
        } else {
            // Unlike the v1 row, the v2 row is made INVISIBLE rather than GONE.
            aawaca2View!!.visibility = View.INVISIBLE
        }
    }

    private fun openPlayStore(view: View) {
        // Untagged views return here. Tags set in this class are Int indices from the ITEM_
        // constants.
        val viewTag = view.tag ?: return
        val idx = viewTag as Int
        var location: String? = null
        when (idx) {
            ITEM_MYPLACE -> {
                if (myPlaceUpgradeNeeded) {
                    if (ActivityMain.packageNameRef?.contains("myair4") == true) {
                        location = "details?id=com.renrilin.advantage.myair4"
                    } else if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                        location = "details?id=com.renrilin.advantage.ezone"
                    } else if (ActivityMain.packageNameRef?.contains("zone10") == true) {
                        location = "details?id=com.renrilin.advantage.zone10"
                    } else if (ActivityMain.packageNameRef?.contains("anywair") == true) {
                        location = "details?id=com.dair.anywair"
                    } else  {
                        location = "details?id=com.renrilin.advantage.myair5"
                    }
                } else if (!com.renrilin.advantage.AppUtils.isAnywair()) {
                    location = "details?id=com.renrilin.advantage.aaservice"
                }
            }

            ITEM_AASERVICE -> if (com.renrilin.advantage.AppUtils.isAnywair()) {
                location = "details?id=com.dair.fgassist"
            } else {
                location = "details?id=com.renrilin.advantage.aaservice2"
            }

            ITEM_AAWACA -> {
                location = "details?id=com.advantage.air.aamyapp"
            }

            ITEM_AAWACA2 -> {
                location = "details?id=com.advantage.air.aamyapp2"
            }
        }

        if (location != null) {
            val appUri = "market://$location"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(appUri)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            try {
                startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                // A missing market handler is reported through CommonFuncs before the web fallback
                // is started. The fallback call is outside the try.
                CommonFuncs.reportCrash(anfe)
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/$location")
                    )
                )
            }
        }
    }

    companion object {
        /**
         * These values serve as indices into the four parallel lists and as view tags, so they
         * must stay 0 to 3 in the order setupUpgradeItem is called.
         */
        private const val ITEM_MYPLACE = 0
        private const val ITEM_AASERVICE = 1
        private const val ITEM_AAWACA = 2
        private const val ITEM_AAWACA2 = 3
    }
}
