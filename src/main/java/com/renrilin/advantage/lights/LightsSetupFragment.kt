/*
 * Builds the lights setup screen, which has two buttons: one opens the lights wizard and the other
 * renames light groups. The screen also gives the settings base class a dealer key and a product
 * type. The dealer key is read under the MasterStore class lock. Before any navigation, each click
 * goes to the base class handler and then checks the activation code.
 */
package com.renrilin.advantage.lights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.FragmentSettingsBase
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.dealer.ProductType
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

class LightsSetupFragment : FragmentSettingsBase(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lights_setup, container, false)
        try {
            // If either view is missing, the call throws and the NullPointerException catch below
            // logs it, so the views after that one are not bound.
            view.findViewById<View>(R.id.lights_wizard).setOnClickListener(this)
            view.findViewById<View>(R.id.group_rename).setOnClickListener(this)

            bindViews(view)

        } catch (npe: NullPointerException) {
            AppUtils.logFatalError(npe, "failed to find views")
        }

        return view
    }

    /**
     * Reads the lights logo PIN while holding the MasterStore class lock, and falls back to an
     * empty string when that PIN is null.
     */
    override val dealerKey: String get() {
        var dealerKey = ""
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            dealerKey = masterStore.masterData.system.myLightsLogoPIN ?: ""
        }
        return dealerKey
    }

    override val dealerType: ProductType
        get() = ProductType.MY_LIGHTS

    override fun onClick(view: View) {
        // The base handler always runs first, even when the activation code has expired and no
        // navigation follows.
        super.onClick(view)
        // While the activation code is expired, every click opens the activation screen instead of
        // the screen it was meant for.
        if (AirconFunctions.activationCodeStatus === AirconData.ActivationCodeStatus.expired) {
            AppUtils.showMainMessage(activity, "FragmentActivation", 0)
            return
        }
        //change the current fragment to the one matching the clicked view
        when (view.id) {
            R.id.lights_wizard -> AppUtils.showMainMessage(activity, "FragmentLightsWizard", 0)
            R.id.group_rename -> AppUtils.showMainMessage(activity, "FragmentLightsGroupsRename", 0)
        }
    }

}
