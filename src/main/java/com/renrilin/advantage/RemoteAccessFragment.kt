/*
 * Shows and changes remote-access settings: a remote-access toggle, a new-device pairing toggle,
 * status, name and TSP ID text, and a list of paired devices. onCreateView wires the views and
 * listeners. onResume loads both toggles from saved settings and MasterStore, then subscribes to
 * RemoteAccessMonitor and SystemListener streams whose values update the text and list on the main
 * thread; onPause drops those subscriptions and any open dialog. Toggle changes arrive in
 * onStateChanged, which writes MasterStore while holding a lock on MasterStore's class and then
 * sends it on. Switching remote access off only takes effect after the confirmation dialog, and
 * the shared remoteAccessEnabled flag decides what the stream handlers display.
 */
package com.renrilin.advantage

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.aircon.ViewPowerToggleButton
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.locks.model.AllowedDevice
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.systemlistener.model.SystemListenerModel
import app.connectivity.RemoteAccessMonitor
import app.firebase.FireAuth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class RemoteAccessFragment : BaseFragment(), View.OnClickListener,
    ViewPowerToggleButton.OnChangeListener {

    /**
     * Nullable view references filled in onCreateView; later code dereferences them with !!, so
     * the handlers that use them must only run while the view exists.
     */
    private var statusCodeText: TextView? = null
    private var remoteNameText: TextView? = null
    private var tspIdText: TextView? = null
    /**
     * Cached remote-access flag: loaded from SharedPreferencesStore in onResume, set by the toggle
     * and by the disable dialog, and read by updateStatusText and updateDeviceList to choose
     * between real data and the disabled or empty text.
     */
    private var remoteAccessEnabled = false

    /**
     * Adapter backed by deviceLabels; any change to deviceLabels must be followed by
     * notifyDataSetChanged on it for the list to redraw.
     */
    private var deviceListAdapter: DeviceListAdapter? = null
    private var deviceListLayoutManager: RecyclerView.LayoutManager? = null

    private lateinit var btnToggleRemoteAccess: ViewPowerToggleButton
    private lateinit var btnToggleNewDevicePairing: ViewPowerToggleButton

    /**
     * The disable-confirmation dialog, or null when none is open; showDisableRemoteAccessDialog
     * checks it so a second dialog is not stacked on a showing one.
     */
    private var dialog: Dialog? = null
    private lateinit var textNewDevicePairingTitle: TextView
    /**
     * Taps on the logs button since the last resume or the last time the log screen was opened.
     */
    private var logTapCount = 0

    private var deviceListText: TextView? = null

    /**
     * Pager set by newInstance; when it is null or its target has been collected, the back and
     * rename buttons take their fallback paths instead of changing page.
     */
    private var viewPagerRef: WeakReference<LockableViewPager?>? = null
    /**
     * The same list instance is handed to DeviceListAdapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    private val deviceLabels = ArrayList<String?>()

    /**
     * Holds the three stream subscriptions made in onResume; onPause clears them, so each resume
     * subscribes afresh instead of piling up handlers.
     */
    private val disposables = CompositeDisposable()

    private val remoteAccessStore: FireAuth = KoinJavaComponent.get<FireAuth>(
        FireAuth::class.java)

    /**
     * Dismisses and forgets the dialog, so the next call to showDisableRemoteAccessDialog builds a
     * new one.
     */
    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the returned view is attached by the fragment machinery,
        // not here.
        val layout: View = inflater.inflate(R.layout.fragment_remote_access, container, false)

        val deviceListView: RecyclerView = layout.findViewById(R.id.recycler_view_device_list)

        deviceListView.setHasFixedSize(true)
        deviceListLayoutManager = LinearLayoutManager(context)
        deviceListView.setLayoutManager(deviceListLayoutManager)

        // The adapter receives deviceLabels itself, so later edits to that list are what the
        // RecyclerView shows.
        deviceListAdapter = DeviceListAdapter(deviceLabels)
        deviceListView.setAdapter(deviceListAdapter)

        layout.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        layout.findViewById<View>(R.id.btnLogs).setOnClickListener(this)

        val hardwareDetector = KoinJavaComponent.get<HardwareDetector>(
            HardwareDetector::class.java)
        // Visibility is only changed when no demo build is detected; otherwise the logs button
        // keeps the visibility given in the layout.
        if (!hardwareDetector.isDemoBuildDetected()) {
            layout.findViewById<View>(R.id.btnLogs).setVisibility(View.VISIBLE)
        }

        btnToggleRemoteAccess = layout.findViewById(R.id.btnToggleRemoteAccess)
        btnToggleRemoteAccess.setOverrideBackgroundModeColourEnabled(true)
        btnToggleRemoteAccess.setOverrideBackgroundModeColourScheme(ViewPowerToggleButton.OverrideScheme.setting)
        btnToggleRemoteAccess.setOnChangeListener(this)

        btnToggleNewDevicePairing = layout.findViewById(R.id.btnToggleNewDevicePairing)
        btnToggleNewDevicePairing.setOverrideBackgroundModeColourEnabled(true)
        btnToggleNewDevicePairing.setOverrideBackgroundModeColourScheme(
            ViewPowerToggleButton.OverrideScheme.setting
        )
        btnToggleNewDevicePairing.setOnChangeListener(this)
        textNewDevicePairingTitle = layout.findViewById(R.id.txtNewDevicePairingTitle)

        // INVISIBLE rather than GONE keeps the space of the hidden pairing title and toggle, so
        // the rest of the layout does not move.
        if (AppUtils.isAnywair()) {
            textNewDevicePairingTitle.setVisibility(View.INVISIBLE)
            btnToggleNewDevicePairing.setVisibility(View.INVISIBLE)
        }

        statusCodeText = layout.findViewById(R.id.text_status_code)

        remoteNameText = layout.findViewById(R.id.text_remote_name)
        tspIdText = layout.findViewById(R.id.text_remote_tsp_id)

        //rename button inside text
        layout.findViewById<View>(R.id.remote_change_name).setOnClickListener(this)

        deviceListText = layout.findViewById(R.id.device_list)

        return layout
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.btnBack ->  {
                // With a live pager, jump straight to page 9 without animation; without one, call
                // saveSystemType instead.
                val pager = viewPagerRef?.get()
                if (pager != null) {
                    pager.setCurrentItem(
                        9,
                        false
                    )
                } else {
                    saveSystemType()
                }
            }

            R.id.btnLogs ->  {
                // Hidden gesture: taps 1 to 4 do nothing, tap 5 opens "FragmentRemoteAccessLog"
                // and resets the count to 0, so tap 10 opens it again.
                logTapCount++

                if (logTapCount >= 5) {
                    logTapCount = 0

                    AppUtils.showMainMessage(
                        activity,
                        "FragmentRemoteAccessLog",
                        0
                    )
                }
            }

            R.id.remote_change_name ->  {
                // Same pattern as the back button: page 14 on a live pager, otherwise the
                // "FragmentRenameSystem" screen via showMainMessage.
                val pager = viewPagerRef?.get()
                if (pager != null) {
                    pager.setCurrentItem(
                        14,
                        false
                    )
                } else {
                    AppUtils.showMainMessage(
                        activity,
                        "FragmentRenameSystem",
                        0
                    )
                }
            }
        }
    }

    /**
     * Builds and returns a separate fragment rather than setting up this one. Position goes into
     * the arguments Bundle under ARG_POSITION, but the pager is only kept in a field, so a
     * fragment re-created from its arguments has no pager and uses the fallback navigation.
     */
    fun newInstance(position: Int, viewPagerRef: LockableViewPager?): RemoteAccessFragment {
        val f = RemoteAccessFragment()
        f.viewPagerRef = WeakReference(viewPagerRef)
        val args = Bundle()
        args.putInt(ARG_POSITION, position)
        f.arguments = args
        return f
    }

    override fun onPause() {
        super.onPause()

        // Stops stream callbacks from touching the views while the fragment is not resumed;
        // onResume subscribes again.
        disposables.clear()

        dialog?.let {
            if (it.isShowing) dismissDialog()
        }

        // Also asks the adapter to dismiss its own dialog, if any.
        deviceListAdapter?.dismissDialog()
    }

    override fun onResume() {
        super.onResume()

        // Read on every resume, so a flag changed elsewhere is picked up before the toggles and
        // stream handlers use it.
        remoteAccessEnabled = KoinJavaComponent.get<SharedPreferencesStore>(
            SharedPreferencesStore::class.java).isRemoteEnabled()

        if (remoteAccessEnabled) {
            btnToggleRemoteAccess.setState(ViewPowerToggleButton.STATE_ON)
            setPairingControlsEnabled(true)
        } else {
            btnToggleRemoteAccess.setState(ViewPowerToggleButton.STATE_OFF)
            setPairingControlsEnabled(false)
        }

        // Every MasterStore access in this fragment locks the same class object, keeping reads and
        // writes of masterData from interleaving. A null pairing flag fails the == true test and
        // shows as off.
        synchronized(MasterStore::class.java) {
            val enabled = MasterStore.instance.masterData.system.remoteAccessPairingEnabled

            if (enabled == true) {
                btnToggleNewDevicePairing.setState(ViewPowerToggleButton.STATE_ON)
            } else {
                btnToggleNewDevicePairing.setState(ViewPowerToggleButton.STATE_OFF)
            }
        }

        logTapCount = 0

        // Subscription runs on the io scheduler and results are delivered on the main thread,
        // because updateStatusText writes to TextViews.
        KoinJavaComponent.get<RemoteAccessMonitor>(RemoteAccessMonitor::class.java).statusSubject
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe { statusCode ->
                updateStatusText(statusCode)
            }.let {
                disposables.add(it)
            }

        // distinctUntilChanged means only a new system name redraws the label, not every model
        // emission.
        KoinJavaComponent.get<SystemListener>(SystemListener::class.java).modelSubject
            .map(SystemListenerModel::systemName)
            .distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe { newSystemName ->
                remoteNameText!!.setText(
                    "Name : $newSystemName"
                )
            }.let {
                disposables.add(it)
            }

        // Each distinct allowedDevice value rebuilds the whole label list through
        // updateDeviceList.
        KoinJavaComponent.get<SystemListener>(SystemListener::class.java).modelSubject
            .map(SystemListenerModel::allowedDevice)
            .distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe { deviceList ->
                Timber.d(
                    "deviceIdsV2 changed - list: %s",
                    deviceList
                )
                updateDeviceList(deviceList)
            }.let {
                disposables.add(it)
            }
    }

    /* When remote access is disabled, disable and dim the remaining pairing UI items
     * */
    private fun setPairingControlsEnabled(enabled: Boolean) {
        // Disabling stops taps on the pairing toggle; the alpha change only dims it. The toggle's
        // state is not changed here.
        btnToggleNewDevicePairing.setEnabled(enabled)

        if (enabled) {
            textNewDevicePairingTitle.setAlpha(1f)
            btnToggleNewDevicePairing.setAlpha(1f)
        } else {
            textNewDevicePairingTitle.setAlpha(.3f)
            btnToggleNewDevicePairing.setAlpha(.3f)
        }
    }

    /**
     * Called after a toggle changes, so the new state is read back from the button itself.
     */
    override fun onStateChanged(view: ViewPowerToggleButton) {
        when (view.getId()) {
            R.id.btnToggleRemoteAccess -> if (btnToggleRemoteAccess.getState() == ViewPowerToggleButton.STATE_ON) {
                // Order when switching on: store the flag with FireAuth, wipe device data through
                // resetSystemData, pass the flag to FirebaseComms, then turn pairing on. Turning
                // remote access on therefore also clears any paired devices.
                remoteAccessStore.setFireEnabled(true)

                remoteAccessEnabled = true
                val firebaseComms = KoinJavaComponent.get<FirebaseComms>(
                    FirebaseComms::class.java)
                resetSystemData(firebaseComms)

                firebaseComms.remoteEnabled = remoteAccessEnabled

                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.instance

                    val deviceEnabled: Boolean? =
                        masterStore.masterData.system.remoteAccessPairingEnabled
                    // Only an explicit false is switched to true and sent with both
                    // sendAirconSystemJson and sendSystemDataUpdate; a null flag is left as it is.
                    if (deviceEnabled != null) {
                        if (!deviceEnabled) {
                            btnToggleNewDevicePairing.setState(ViewPowerToggleButton.STATE_ON)
                            masterStore.masterData.system.remoteAccessPairingEnabled = true

                            masterStore.sendAirconSystemJson()
                            appSettings.sendSystemDataUpdate()
                        }
                    }
                }

                setPairingControlsEnabled(true)
            } else {
                // Switching off is not applied here; the dialog's confirm applies it, and its
                // cancel turns the toggle back on.
                showDisableRemoteAccessDialog()
            }

            R.id.btnToggleNewDevicePairing -> {
                // Either state writes the flag into MasterStore and sends both updates while still
                // holding the lock.
                if (btnToggleNewDevicePairing.getState() == ViewPowerToggleButton.STATE_ON) {
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.instance
                        masterStore.masterData.system.remoteAccessPairingEnabled = true

                        masterStore.sendAirconSystemJson()
                        appSettings.sendSystemDataUpdate()
                    }
                } else {
                    synchronized(MasterStore::class.java) {
                        val masterStore = MasterStore.instance
                        masterStore.masterData.system.remoteAccessPairingEnabled = false

                        masterStore.sendAirconSystemJson()
                        appSettings.sendSystemDataUpdate()
                    }
                }
            }
        }
    }

    /**
     * Reuses the dialog_snapshot_edit layout: btnDelete becomes the confirm button and
     * btnEditProgram is hidden.
     */
    private fun showDisableRemoteAccessDialog() {
        if (dialog != null && dialog!!.isShowing()) return

        dialog = Dialog(requireContext())
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_snapshot_edit)
        // Transparent window background, so only the layout's own drawing is visible around the
        // content.
        dialog!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)

        val titleText: TextView = dialog!!.findViewById(R.id.dialog_title)
        titleText.setText("disable remote access")

        val confirmButton: Button = dialog!!.findViewById(R.id.btnDelete)
        confirmButton.setVisibility(View.VISIBLE)
        confirmButton.setText("disable")

        val editButton: Button = dialog!!.findViewById(R.id.btnEditProgram)
        editButton.setVisibility(View.GONE)

        val subtext: TextView = dialog!!.findViewById(R.id.renameDescription)
        subtext.setText("this will disable remote access and clear all paired devices")

        confirmButton.setOnClickListener(View.OnClickListener {
            // Confirm closes the dialog first, then clears the flag, FireAuth setting and device
            // data, empties the visible list, and writes pairing off to MasterStore before dimming
            // the pairing controls.
            dismissDialog()

            remoteAccessEnabled = false

            remoteAccessStore.setFireEnabled(remoteAccessEnabled)

            val firebaseComms = KoinJavaComponent.get<FirebaseComms>(
                FirebaseComms::class.java)

            resetSystemData(firebaseComms)

            // Cleared here as well, because with remote access off no further list rebuild fills
            // the labels.
            deviceLabels.clear()
            deviceListAdapter!!.notifyDataSetChanged()

            firebaseComms.remoteEnabled = remoteAccessEnabled
            btnToggleNewDevicePairing.setState(ViewPowerToggleButton.STATE_OFF)

            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.instance
                masterStore.masterData.system.remoteAccessPairingEnabled =
                    remoteAccessEnabled

                masterStore.sendAirconSystemJson()
                appSettings.sendSystemDataUpdate()
            }

            setPairingControlsEnabled(remoteAccessEnabled)
        })

        val cancelButton: Button = dialog!!.findViewById(R.id.btnCancel)
        cancelButton.setText("cancel")
        // Cancel flips the toggle back; it was switched off to open this dialog, so in practice it
        // returns to on.
        cancelButton.setOnClickListener(View.OnClickListener {
            dismissDialog()
            if (btnToggleRemoteAccess.getState() == ViewPowerToggleButton.STATE_ON) {
                btnToggleRemoteAccess.setState(ViewPowerToggleButton.STATE_OFF)
            } else {
                btnToggleRemoteAccess.setState(ViewPowerToggleButton.STATE_ON)
            }
        })

        // Outside taps cannot close the dialog, so the user has to choose confirm or cancel, which
        // are the two paths that settle the toggle.
        dialog!!.setCanceledOnTouchOutside(false)

        dialog!!.show()
    }

    // Rebuilds the paired device labels from the stored device ids and names.
    private fun updateDeviceList(deviceList: Set<AllowedDevice>?) {
        synchronized(MasterStore::class.java) {
            val masterData = MasterStore.instance

            // deviceList only gates this branch and supplies the count; the labels themselves come
            // from MasterStore's deviceIds and deviceNames.
            if (remoteAccessEnabled && deviceList != null && deviceList.size != 0) {
                deviceListText!!.setVisibility(View.GONE)

                val deviceCount = deviceList.size

                val listTitle = StringBuilder("Paired devices : $deviceCount\n")

                deviceLabels.clear()

                for (deviceId in masterData.masterData.system.deviceIds!!) {
                    var listItem: String
                    listItem = deviceId

                    if (masterData.masterData.system.deviceNames != null) {
                        if (masterData.masterData.system.deviceNames!!.containsKey(deviceId)) {
                            val alias = masterData.masterData.system.deviceNames!![deviceId]
                        }
                    }

                    // A non-empty alias gives "alias <abbreviated id>", for example id
                    // "abcdef123456" with alias "Kitchen" gives "Kitchen <abc...456>". A missing
                    // or empty alias leaves the raw id.
                    val alias = masterData.masterData.system.deviceNames?.get(deviceId)
                    if (alias != null && alias.length != 0) {
                        listItem = alias + " <" + abbreviateDeviceId(deviceId) + ">"
                    }

                    deviceLabels.add(listItem)
                    deviceListAdapter!!.notifyDataSetChanged()
                }
            } else {
                // Disabled, null or empty input: clear the labels and show the empty-list text.
                deviceLabels.clear()
                deviceListAdapter!!.notifyDataSetChanged()

                val listTitle = StringBuilder()
                listTitle.append("Paired device list : empty")
                deviceListText!!.setText(listTitle.toString())
                deviceListText!!.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Keeps the first and last three characters, for example "abcdefg" gives "abc...efg". Null or
     * ids of 6 characters or fewer give "", which produces a label such as "Kitchen <>".
     */
    private fun abbreviateDeviceId(deviceId: String?): String {
        try {
            if (deviceId == null || deviceId.length <= 6) return ""

            val start = deviceId.substring(0, 3) + "..."
            val end = deviceId.substring(deviceId.length - 3)

            return start + end
        } catch (e: java.lang.Exception) {
            return ""
        }
    }

    /**
     * With remote access off, both lines show the disabled text and the incoming status is
     * ignored.
     */
    private fun updateStatusText(status: String) {
        if (remoteAccessEnabled) {
            statusCodeText!!.setText("Status Code : " + Utility.normalizeText(status))

            tspIdText!!.setText("TSP ID : " + FirebaseComms.userId.get())
        } else {
            statusCodeText!!.setText("Status Code : Remote access is disabled")
            tspIdText!!.setText("TSP ID : Remote access is disabled")
        }
    }

    /**
     * Used both when enabling and when disabling. It first dispatches "setMySystem" with empty
     * deviceIds, deviceIdsV2, deviceNames and deletedDevices. It then empties the same four
     * collections in MasterStore, creating any that are null so later code finds empty collections
     * rather than null, and finally sends the emptied masterData through FirebaseComms while still
     * holding the lock.
     */
    private fun resetSystemData(firebaseComms: FirebaseComms) {
        val context: Context = requireContext()
        val payload = "json={\"deviceIds\" : [], \"deviceIdsV2\" : {}, \"deviceNames\" : {}, \"deletedDevices\" : {}}"

        AppUtils.dispatchJsonMessage(context, "setMySystem", payload)

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.instance
            if (masterStore.masterData.system.deviceIds == null) {
                masterStore.masterData.system.deviceIds = java.util.ArrayList<String>()
            } else {
                masterStore.masterData.system.deviceIds!!.clear()
            }
            if (masterStore.masterData.system.deviceIdsV2 == null) {
                masterStore.masterData.system.deviceIdsV2 = java.util.HashMap<String, String>()
            } else {
                masterStore.masterData.system.deviceIdsV2!!.clear()
            }
            if (masterStore.masterData.system.deviceNames == null) {
                masterStore.masterData.system.deviceNames = java.util.HashMap<String, String>()
            } else {
                masterStore.masterData.system.deviceNames!!.clear()
            }
            if (masterStore.masterData.system.deletedDevices == null) {
                masterStore.masterData.system.deletedDevices = java.util.HashMap<String, Long>()
            } else {
                masterStore.masterData.system.deletedDevices!!.clear()
            }

            firebaseComms.sendAirconUpdate(masterStore.masterData, false)
        }
    }

    companion object {
        private val TAG: String = RemoteAccessFragment::class.java.simpleName
        /**
         * Arguments key under which newInstance stores the position.
         */
        private const val ARG_POSITION = "position"
    }
}
