/*
 * Shows the lights wizard screen and listens for light state broadcasts while the screen is
 * resumed. When an update arrives for a light of type 2 or 3, it opens the rename screen for that
 * light. onResume lifts the block on light updates and registers the receiver, and onPause
 * unregisters it, so the two calls must stay paired. In a demo system, tapping the hand image
 * opens the rename screen for a fixed light id.
 */
package com.renrilin.advantage.lights

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

class LightsWizardFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created once per fragment, so onResume and onPause register and unregister the same
     * instance.
     */
    private val lightStateReceiver = LightStateReceiver(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lights_wizard, container, false)
        try {
            view.findViewById<View>(R.id.btnBack).setOnClickListener(this)

            val tag = ActivityMain.getSystemTag()
            if (tag != null) {
                // The demo hand only reacts when the system tag contains "demo". With a null tag
                // or any other tag, the hand gets no listener.
                if (tag.contains("demo")) {
                    val hand: View = view.findViewById(R.id.light_wizard_hand)
                    hand.isClickable = true
                    hand.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            synchronized(MasterStore::class.java) {
                                val masterStore = MasterStore.getInstance()
                                // The lookup runs under the MasterStore class lock. If no light
                                // has that id, the tap does nothing.
                                val light = masterStore.dataStorage.lightStore.getLight("4f00006")
                                if (light != null) {
                                    AppUtils.showMainMessageAction(activity, "FragmentLightsRenameLight", 0, light.id)
                                }
                            }
                        }
                    })
                }
            }

        } catch (npe: NullPointerException) {
            AppUtils.logException(npe)
        }

        return view
    }

    override fun onPause() {
        super.onPause()

        try {
            // If the receiver is not registered, unregisterReceiver throws
            // IllegalArgumentException, which is logged and not rethrown.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(lightStateReceiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logError(e)
        }
    }

    override fun onResume() {
        super.onResume()

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // Turns off the block on light updates when this screen shows.
            masterStore.dataStorage.lightStore.setBlockLightUpdates(
                    requireContext(), false)
        }

        //register the broadcast receiver for responses
        val filter = IntentFilter("com.renrilin.advantage.lightStateUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(lightStateReceiver, filter)
    }

    /**
     * Every click handled here goes back to the lights setup screen, whichever view was clicked.
     */
    override fun onClick(view: View) {

        AppUtils.showMainMessage(activity, "FragmentLightsSetup", 0)

    }

    private fun navigateToRenameLight(id: String?) {
        AppUtils.showMainMessageAction(activity, "FragmentLightsRenameLight", 0, id)
    }

    // Opens the rename screen when a light of type 2 or 3 reports a state update
    private class LightStateReceiver internal constructor(fragment: LightsWizardFragment) : BroadcastReceiver() {
        /**
         * A weak reference, so a receiver that is still registered does not keep a finished
         * fragment alive. If the fragment has been collected, onReceive returns early.
         */
        private val fragmentRef: WeakReference<LightsWizardFragment> = WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return
            val action = intent.action
            if (action == null) {
                Timber.d("Warning null intent.getAction")
                return
            }
            if (action == "com.renrilin.advantage.lightStateUpdate") {
                // roomId can be null when the extra is missing. A light lookup that returns null
                // then only logs.
                val roomId = intent.getStringExtra("roomId")
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    val dataLight: Light? = masterStore.dataStorage.lightStore.getLight(roomId)
                    if (dataLight != null) {
                        // A null type is worked out once, on demand, before the switch. The !!
                        // below relies on workOutType setting it.
                        if (dataLight.type == null) {
                            dataLight.workOutType()
                        }
                        when (dataLight.type!!) {
                            // Only types 2 and 3 open the rename screen; any other type leaves the
                            // wizard where it is.
                            2, 3 -> {
                                Timber.d("Showing rename screen for $roomId")
                                fragment.navigateToRenameLight(roomId)
                                return
                            }
                        }
                    } else {
                        Timber.d("null dataLight:$roomId")
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = LightsWizardFragment::class.java.simpleName
    }
}
