/*
 * Shows one garage controller from MasterStore in a list row, with pair and unpair buttons for its
 * single door. bind finds the controller uid by list position in garageControllersOrder, then
 * finds the controller in garageControllers. bindController sets the door's buttons, text and icon
 * from whether thingStore holds an item keyed by the uid plus "01". Button clicks hand the pair or
 * unpair choice and the selected uid to the ResultCallback, then redraw the row, with MasterStore
 * reads made under a lock on the MasterStore class.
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

class ViewHolderGarageController(view: View, myGCListener: ResultCallback) : LightViewHolderBase(view) {

    /**
     * Uid of the controller last bound to this row. onClick uses it to look the controller up
     * again and passes it to the listener; it becomes null after binding a null controller.
     */
    private var selectedUid: String? = null
    private val pairDoor1Button: Button
    private val unpairDoor1Button: Button
    private val door1Text: TextView
    private val door1StatusImage: ImageView
    private val receiver: GarageReceiver = GarageReceiver(this)
    private val titleText: TextView
    private val listener: ResultCallback

    init {

        pairDoor1Button = view.findViewById<Button>(R.id.pairDoor1)
        pairDoor1Button.setOnClickListener(this)
        unpairDoor1Button = view.findViewById<Button>(R.id.unpairDoor1)
        unpairDoor1Button.setOnClickListener(this)

        door1Text = view.findViewById<TextView>(R.id.door1_text)
        door1StatusImage = view.findViewById<ImageView>(R.id.sensorPairingStatusImage1)
        titleText = view.findViewById(R.id.vh_mygc_title)

        listener = myGCListener

    }

    /**
     * A null controller only clears the selected uid and leaves the views unchanged. Because uid
     * is taken from the controller just above, the uid comparison below holds for any non-null
     * controller.
     */
    private fun bindController(controller: GarageController?) {
        val uid = controller?.uid
        selectedUid = uid

        if (controller == null) {
            selectedUid = null
        } else {

            if (controller.uid == uid)
            {
                Timber.d("Updating myGC " + controller.uid)
                synchronized(MasterStore::class.java) {
                    val things =
                        MasterStore.getInstance().dataStorage
                            .thingStore.getItem(controller.uid + "01")
                    // The door counts as paired when thingStore has an item under uid + "01". When
                    // paired, the row shows the unpair button and the status icon; when unpaired,
                    // it shows only the pair button.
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
                }

                controller.uid?.let {
                    titleText.text = "GarageController - $it"
                }
            }
        }
    }

    /**
     * If the order list or the controller map is null, or the uid has no controller, nothing is
     * rebound and the row keeps its previous content.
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
            val garageRFControllers = MasterStore.getInstance().masterData.myGarageRFControllers

            selectedUid?.let { uid ->
                controller = garageRFControllers.garageControllers?.get(uid)
            }

            // True when the selected uid still maps to a controller; only then is the row redrawn
            // after the callback.
            val isNewController = controller != null

            when (v.id) {
                // pairDoor1 sends true and unpairDoor1 sends false, each with 1 as the door
                // argument.
                R.id.pairDoor1 -> listener.onResultReceived(true, 1, selectedUid)

                R.id.unpairDoor1 -> listener.onResultReceived(false, 1, selectedUid)
            }

            if (isNewController) bindController(controller)
        }
    }

    /**
     * Holds the view holder through a WeakReference so that a registered receiver does not keep
     * the row alive. onReceive returns once the holder has been collected, and otherwise only logs
     * a missing action.
     */
    private class GarageReceiver(viewHolderGarageController: ViewHolderGarageController) : BroadcastReceiver() {
        private val viewHolderRef: WeakReference<ViewHolderGarageController> =
            WeakReference<ViewHolderGarageController>(viewHolderGarageController)

        override fun onReceive(context: Context, intent: Intent) {
            val viewHolderGarageController = viewHolderRef.get()
            if (viewHolderGarageController == null) {
                return
            }

            if (intent.getAction() == null) {
                Timber.d("Warning null intent.getAction")
            }
        }
    }
}
