/*
 * Shows up to ten system slots that can be tapped to choose an air-conditioning system.
 * onCreateView binds each slot's views into slot-indexed arrays, and it must run before onResume.
 * Each onResume snapshots the stored systems, fills the slots, and registers a local receiver so
 * that every systemDiscovered broadcast refills them; onPause unregisters it. A tapped slot either
 * switches to the cloud route (it stops polling, clears the data stores and pushes the stored rid)
 * or hands the locally found device to ActivityMain. The fragment reads
 * RunnableFindLocalSystems.isRunning, and the commsState it sets is what stops that search loop.
 */
package com.renrilin.advantage

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.firebase.RemoteIdService
import com.renrilin.advantage.data.AirconRemoteUpdater
import com.renrilin.advantage.data.StoredSystem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber

/**
 * Lists the stored and locally discovered systems so one can be chosen.
 */
class ChooseSystemFragment : BaseFragment(), View.OnClickListener {

    /**
     * The container of the slot views; it is relaid out after slot visibilities change.
     */
    private var systemList: View? = null
    /**
     * A snapshot keyed by remote id, taken in onResume; onClick dereferences it with !!, so it
     * relies on onResume having run.
     */
    private var storedSystems: HashMap<String?, StoredSystem?>? = null
    private var findingSystemText: TextView? = null
    /**
     * These three arrays are keyed by slot number 1 to 10 and filled only by bindSystemSlot.
     */
    private val systemItemViews = SparseArray<View>(10)
    private val systemDescViews = SparseArray<TextView>(10)
    private val systemNameViews = SparseArray<TextView>(10)
    /**
     * The receiver holds the fragment only weakly, so a registered receiver does not keep the
     * fragment alive.
     */
    private val discoveryReceiver = SystemDiscoveredReceiver(this)
    /**
     * Maps a slot number to NOT_FOUND_STATE or FOUND_LOCAL_STATE, and onClick reads it to choose
     * between the cloud and local routes.
     */
    private val slotStates =  SparseIntArray()  //state of slot
    /**
     * Fills slots in two passes, stored systems first and then systems found only locally, and
     * stops after slot 10. It then hides or blanks the unused slots so that the grid keeps its
     * shape for the current orientation.
     */
    private fun populateSystemSlots() {

        val systemsFound = ArrayList<String>()

        val remoteUpdater = get<AirconRemoteUpdater>(AirconRemoteUpdater::class.java)

        // The next free slot, 1-based; once it passes 10, no more slots are filled.
        var slotNo = 1
        // Start with known systems
        if( storedSystems != null) {
            for (remoteId in storedSystems!!.keys.filterNotNull()) {
                Timber.d("Testing $remoteId")
                systemsFound.add(remoteId)
                val md = remoteUpdater[remoteId]
                // A stored system that the local updater has no entry for shows its stored name
                // and is marked NOT_FOUND. Otherwise the name reported by the locally found device
                // is used.
                if (md == null) {
                    systemNameViews[slotNo].text = storedSystems!![remoteId]!!.name
                    // The description view stays hidden and serves only to hold the slot's remote
                    // id for onClick.
                    systemDescViews[slotNo].tag = remoteId
                    slotStates.append(slotNo, NOT_FOUND_STATE)
                }else{
                    Timber.d("Local found $remoteId")
                    systemNameViews[slotNo].text = md.system.name
                    systemDescViews[slotNo].tag = remoteId
                    slotStates.append(slotNo, FOUND_LOCAL_STATE)
                }
                systemItemViews[slotNo].visibility = View.VISIBLE
                findingSystemText!!.visibility = View.GONE
                slotNo++
                if (slotNo > 10) break
            }
        }

        // Add newly discovered local systems if not already in list
        val newIds = remoteUpdater.keys
        // Only ids not already placed from the stored list get a slot, so a system is never shown
        // twice.
        for (remoteId in newIds) {
            if(systemsFound.contains(remoteId)) {
                // Has been updated already
            }else if (slotNo <= 10) {
                val md = remoteUpdater[remoteId]
                Timber.d("Local found $remoteId")
                systemNameViews[slotNo].text = md!!.system.name
                systemDescViews[slotNo].tag = remoteId
                slotStates.append(slotNo, FOUND_LOCAL_STATE)
                systemItemViews[slotNo].visibility = View.VISIBLE
                findingSystemText!!.visibility = View.GONE
                slotNo++
            } else
                break
        }

        // Turn off empty system slots
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape rows hold four slots. For example, slotNo=6 (five filled) gives (6-2)/4=1:
            // slots 6 to 8 share that row and become INVISIBLE to keep its width, while slots 9
            // and 10 fall in row 2 and collapse to GONE. The i>4 test keeps the first row from
            // collapsing, and slotNo=1 gives 0 through integer division.
            val lastRowStartFree = (slotNo - 2) / 4
            for (i in slotNo..10)
                if (((i - 1) / 4 != lastRowStartFree) && i > 4) {
                    systemItemViews[i].visibility = View.GONE
                }
                else
                    systemItemViews[i].visibility = View.INVISIBLE
        } else {
            // Portrait rows hold two slots, and i>6 keeps the first three rows in place. For
            // example, slotNo=4 gives (4-2)/2=1: slots 4 to 6 stay INVISIBLE, and slots 7 to 10 go
            // GONE.
            val lastRowStartFree = (slotNo - 2) / 2
            for (i in slotNo..10)
                if ((i - 1) / 2 != lastRowStartFree && i > 6) {
                    systemItemViews[i].visibility = View.GONE
                }
                else
                    systemItemViews[i].visibility = View.INVISIBLE
        }
        systemList!!.requestLayout()

    }

    /**
     * Registers one slot. The name view gets this fragment as click listener and its slot index as
     * tag, and onClick uses that tag to find the slot.
     */
    private fun bindSystemSlot(view: View, slotIndex: Int, viewId: Int) {
        val shell = view.findViewById<View>(viewId)
        systemItemViews.append(slotIndex,shell )
        val nameView = shell.findViewById<TextView>(R.id.txtSystemName)
        nameView.setOnClickListener(this)
        nameView.tag = slotIndex
        systemNameViews.append(slotIndex,nameView)
        val descView = shell.findViewById<TextView>(R.id.txtSystemDesc)
        systemDescViews.append(slotIndex,descView)
        descView.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_choose_system, container, false)

        // Drops views from an earlier view hierarchy before binding the slots of the newly
        // inflated layout.
        systemItemViews.clear()
        systemNameViews.clear()
        systemDescViews.clear()
        bindSystemSlot(view,1,R.id.system_select_1)
        bindSystemSlot(view,2,R.id.system_select_2)
        bindSystemSlot(view,3,R.id.system_select_3)
        bindSystemSlot(view,4,R.id.system_select_4)
        bindSystemSlot(view,5,R.id.system_select_5)
        bindSystemSlot(view,6,R.id.system_select_6)
        bindSystemSlot(view,7,R.id.system_select_7)
        bindSystemSlot(view,8,R.id.system_select_8)
        bindSystemSlot(view,9,R.id.system_select_9)
        bindSystemSlot(view,10,R.id.system_select_10)

        val version: TextView = view.findViewById(R.id.aa_version_text)
        version.text = "v15.1530 "

        systemList = view.findViewById(R.id.system_list)
        systemList!!.requestLayout()

        findingSystemText = view.findViewById(R.id.finding_system_text)
        val myPlaceLogo = view.findViewById<ImageView>(R.id.myplace_logo)

        // The logo animates only when its drawable implements Animatable.
        val anim = myPlaceLogo.drawable
        if (anim is Animatable)
            (anim as Animatable).start()

        // INVISIBLE hides the logo but keeps its space in the layout.
        if (AppUtils.isAnywair()) {
            view.findViewById<View>(R.id.aa_logo).visibility = View.INVISIBLE
        }


        return view
    }


    override fun onPause() {
        super.onPause()
        // An IllegalArgumentException from unregistering is passed to reportCrash instead of
        // propagating out of onPause.
        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(discoveryReceiver)
        } catch (e: IllegalArgumentException) {
            CommonFuncs.reportCrash(e)
        }

    }


    override fun onResume() {
        super.onResume()

        // The snapshot is refreshed on every resume, so changes to the stored systems made
        // elsewhere show up here.
        storedSystems = (StoredSystems.getInstance( requireContext() ) ).systemsCopy

        // The flag is set by RunnableFindLocalSystems. populateSystemSlots hides this text again
        // as soon as any slot is filled.
        if(RunnableFindLocalSystems.isRunning.get())
            findingSystemText!!.visibility = View.VISIBLE
        else
            findingSystemText!!.visibility = View.GONE
        populateSystemSlots()

        // The action must match the string checked in SystemDiscoveredReceiver.onReceive.
        val discoveredFilter = IntentFilter("com.renrilin.advantage.systemDiscovered")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(discoveryReceiver,
            discoveredFilter
        )


    }

    private class SystemDiscoveredReceiver(fragment: ChooseSystemFragment) : android.content.BroadcastReceiver() {
        private val fragmentRef = java.lang.ref.WeakReference(fragment)
        override fun onReceive(context: Context, intent: Intent) {
            // If the fragment has already been collected, the broadcast is ignored.
            val fragment = fragmentRef.get() ?: return
            if( intent.action != null) when (intent.action) {
                "com.renrilin.advantage.systemDiscovered" -> {
                    Timber.d("systemDiscovered")
                    fragment.populateSystemSlots()
                }
            }else{
                Timber.d("Warning null intent.getAction")
            }
        }
    }

    companion object {


        private val TAG = ChooseSystemFragment::class.java.name

        private const val NOT_FOUND_STATE = 1
        private const val FOUND_LOCAL_STATE = 2
    }

    /**
     * The slot tag leads to the remote id and then to the stored system. A NOT_FOUND slot with a
     * non-empty cloud rid takes the cloud route and sets commsState to 4. Otherwise, if
     * ActivityMain hosts the fragment, Firebase is blocked, commsState becomes 1, and the device
     * found locally is used, or the loading screen is shown when none is found. Either non-zero
     * state ends the RunnableFindLocalSystems loop.
     */
    override fun onClick(view: View) {
        val slotNo  = view.tag as Int?
        if (slotNo == null)
            return
        val activity = activity
        // This is null when the slot was never filled, and such a tap then does nothing.
        val remoteId = systemDescViews[slotNo].tag as String?
        val selectedStoredSystem = storedSystems!![remoteId]
        val selectedCloudRid = selectedStoredSystem?.rid
        if (slotStates[slotNo] == NOT_FOUND_STATE && selectedCloudRid != null && selectedCloudRid.isNotEmpty() ) {
            PollingThread.stopPolling()
            // Locking the MasterStore class keeps the clearing from interleaving with other code
            // that synchronizes on the same monitor.
            synchronized(MasterStore::class.java) {
                val dataStorage = MasterStore.getInstance().dataStorage
                dataStorage.clearAllDataStores()
            }
            get<RemoteIdService>(RemoteIdService::class.java).pushRemoteId(selectedCloudRid)
            MasterStore.commsState.set(4)
            AppUtils.showMainMessage(activity, "FragmentLoading", 0)
        } else if (remoteId != null) {
            val md = get<AirconRemoteUpdater>(AirconRemoteUpdater::class.java).get(remoteId)

            if (activity is ActivityMain) {
                val firebaseComms: FirebaseComms? = get(FirebaseComms::class.java)
                firebaseComms?.blockFirebase(true)
                MasterStore.commsState.set(1)
                if (md != null) {
                    activity.useDevice(md)
                }else
                    AppUtils.showMainMessage(activity, "FragmentLoading", 0)
            }
        }
    }

}
