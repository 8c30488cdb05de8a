/*
 * Shows one garage controller from MasterStore in a list row, with separate pair and unpair
 * buttons for two doors. bind resolves the controller from the list position through
 * garageControllersOrder and garageControllers. It sets selectedUid before calling bindController,
 * because bindController refreshes only a controller whose uid matches it. Each door's state comes
 * from thingStore under the uid plus "01" or "02". Clicks report pair or unpair with door 1 or 2
 * to the ResultCallback and then redraw the row, all inside a lock on the MasterStore class.
 */
package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.data.GarageController
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

class ViewHolderMyGarageController(view: View, myGCListener: ResultCallback) : LightViewHolderBase(view) {
    companion object {
        private val TAG = ViewHolderMyGarageController::class.java.simpleName
    }

    /**
     * Uid of the controller this row shows. bind sets it before bindController checks it, and
     * onClick uses it to find the controller and to tell the listener which controller a button
     * belongs to.
     */
    private var selectedUid: String? = null
    private val pairDoor1Button: Button
    private val unpairDoor1Button: Button
    private val pairDoor2Button: Button
    private val unpairDoor2Button: Button
    private val door1Text: TextView
    private val door2Text: TextView
    private val door1StatusImage: ImageView
    private val door2StatusImage: ImageView
    private val receiver: MyGarageReceiver = MyGarageReceiver(this)
    private val titleText: TextView
    private val listener: ResultCallback = myGCListener

    init {

        pairDoor1Button = view.findViewById<Button>(R.id.pairDoor1)
        pairDoor1Button.setOnClickListener(this)
        unpairDoor1Button = view.findViewById<Button>(R.id.unpairDoor1)
        unpairDoor1Button.setOnClickListener(this)

        pairDoor2Button = view.findViewById<Button>(R.id.pairDoor2)
        pairDoor2Button.setOnClickListener(this)
        unpairDoor2Button = view.findViewById<Button>(R.id.unpairDoor2)
        unpairDoor2Button.setOnClickListener(this)
        door1Text = view.findViewById<TextView>(R.id.door1_text)
        door2Text = view.findViewById<TextView>(R.id.door2_text)
        door1StatusImage = view.findViewById<ImageView>(R.id.sensorPairingStatusImage1)
        door2StatusImage = view.findViewById<ImageView>(R.id.sensorPairingStatusImage2)
        titleText = view.findViewById(R.id.vh_mygc_title)

    }

    /**
     * A null controller clears the selection and leaves the views as they are. A controller whose
     * uid differs from selectedUid is skipped: a row showing "A" ignores a call for "B".
     */
    private fun bindController(controller: GarageController?) {
        if (controller == null) {
            selectedUid = null
        } else {

            // only refresh when the controller is the one this holder shows
            if (controller.uid != selectedUid) {
                return
            }

            Timber.d("Updating myGC " + controller.uid)
            selectedUid = controller.uid
            synchronized(MasterStore::class.java) {
                val things =
                    MasterStore.getInstance().dataStorage
                        .thingStore.getItem(controller.uid + "01")
                // Door 1 counts as paired when thingStore holds uid + "01", so uid "X" checks
                // "X01". When paired, the row shows unpair and the icon; when not, it shows only
                // pair.
                if (things != null) {
                    pairDoor1Button.visibility = View.INVISIBLE
                    unpairDoor1Button.visibility = View.VISIBLE
                    door1Text.text = "Door 1 - Paired"
                    door1StatusImage.visibility = View.VISIBLE
                } else {
                    pairDoor1Button.visibility = View.VISIBLE
                    unpairDoor1Button.visibility = View.INVISIBLE
                    door1Text.text = "Door 1"
                    door1StatusImage.visibility = View.INVISIBLE
                }
                // Door 2 is checked the same way under uid + "02". The two doors are decided
                // independently, so any mix of paired and unpaired can be shown.
                if (MasterStore.getInstance().dataStorage.thingStore.getItem(controller.uid + "02") != null) {
                    pairDoor2Button.visibility = View.INVISIBLE
                    unpairDoor2Button.visibility = View.VISIBLE
                    door2Text.text = "Door 2 - Paired"
                    door2StatusImage.visibility = View.VISIBLE
                } else {
                    pairDoor2Button.visibility = View.VISIBLE
                    unpairDoor2Button.visibility = View.INVISIBLE
                    door2Text.text = "Door 2"
                    door2StatusImage.visibility = View.INVISIBLE
                }
            }
            // The title changes only for a non-null uid; otherwise it keeps its previous text.
            controller.uid?.let {
                titleText.text = "MyGarageController - $it"
            }
        }
    }

    /**
     * If the order list or controller map is null, or the uid has no controller, nothing is
     * rebound and the row keeps its earlier content.
     */
    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {

            val controllerUid = MasterStore.getInstance().masterData
                .myGarageRFControllers
                .garageControllersOrder?.get(position)

            if (controllerUid != null) {
                val controller = MasterStore.getInstance().masterData
                    .myGarageRFControllers
                    .garageControllers?.get(controllerUid)
                if (controller != null) {
                    selectedUid = controller.uid
                    bindController(controller)
                }
            }

        }
    }

    /**
     * Calls unregisterReceivers first, so any earlier registration of receiver is removed before
     * logging.
     */
    fun registerReceivers() {
        unregisterReceivers()

        Timber.d("registerBroadcasts")

    }

    fun unregisterReceivers() {
        Timber.d("unregisterBroadcasts")

        // An IllegalArgumentException from unregistering is reported through
        // CommonFuncs.reportCrash instead of reaching the caller.
        try {
            LocalBroadcastManager.getInstance(MyApp.getAppContext()).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            CommonFuncs.reportCrash(e)
        }

    }

    override fun onClick(v: View) {
        Timber.d("onClick")

        synchronized(MasterStore::class.java) {

            var controller: GarageController? = null
            val garageControllers = MasterStore.getInstance().masterData.myGarageRFControllers.garageControllers!!

            selectedUid?.let { uid ->
                controller = garageControllers[uid]
            }

            // True when the selected uid still maps to a controller; only then is the row redrawn
            // after the callback.
            val isNewController = controller != null

            // Each button sends a pair flag and a door number: pairDoor1 gives (true, 1),
            // unpairDoor1 (false, 1), pairDoor2 (true, 2) and unpairDoor2 (false, 2).
            when (v.id) {
                R.id.pairDoor1 -> {
                    Timber.d("light alarm button pressed")
                    listener.onResultReceived(true, 1, selectedUid)
                }

                R.id.unpairDoor1 -> listener.onResultReceived(false, 1, selectedUid)
                R.id.pairDoor2 -> listener.onResultReceived( true,2, selectedUid)
                R.id.unpairDoor2 -> listener.onResultReceived(false, 2, selectedUid)
            }

            // The redraw reads thingStore again while still inside the same MasterStore lock as
            // the lookup above.
            if (isNewController) bindController(controller)
        }
    }

    /**
     * Holds the view holder through a WeakReference so that a registered receiver does not keep
     * the row alive. onReceive returns once the holder has been collected, and otherwise only logs
     * when the intent has no action.
     */
    private class MyGarageReceiver(viewHolderMyGarageController: ViewHolderMyGarageController) : BroadcastReceiver() {
        private val viewHolderRef: WeakReference<ViewHolderMyGarageController> =
            WeakReference<ViewHolderMyGarageController>(viewHolderMyGarageController)

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolderMyGarageController = viewHolderRef.get()
            if (viewHolderMyGarageController == null) {
                return
            }

            if (intent.getAction() == null) {
                Timber.d("Warning null intent.getAction")
            }
        }
    }
}
