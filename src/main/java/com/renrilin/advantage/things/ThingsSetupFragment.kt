/*
 * Settings screen with buttons that open the thing rename and group rename screens through
 * AppUtils.showMainMessage. onCreateView wires the buttons under the MasterStore lock and hides
 * the group button when there are no things. When the activation code has expired, every click
 * opens the activation screen instead. The dealer key comes from the system's myPlaceLogoPIN, and
 * the dealer type is always MY_PLACE.
 */
package com.renrilin.advantage.things

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.FragmentSettingsBase
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.dealer.ProductType
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

class ThingsSetupFragment : FragmentSettingsBase(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.fragment_things_setup, container, false)

        try {
            synchronized(MasterStore::class.java) {
                val ds = MasterStore.instance
                val thingsRenameButton = root.findViewById<Button?>(R.id.rename_things)
                val groupRenameButton = root.findViewById<Button?>(R.id.group_things_rename)
                if (thingsRenameButton == null || groupRenameButton == null)
                    // This leaves only the synchronized block, so bindViews still runs when a
                    // button is missing.
                    return@synchronized

                thingsRenameButton.setOnClickListener(this)

                val thingStore = ds.masterData.myThings
                val things = thingStore.things
                // A null things map throws here and the catch logs it, in which case bindViews is
                // skipped; INVISIBLE, unlike GONE, keeps the button's space in the layout.
                if (things!!.size > 0) {
                    groupRenameButton.setOnClickListener(this)
                } else {
                    groupRenameButton.visibility = View.INVISIBLE
                }
            }

            bindViews(root)

        } catch (e: NullPointerException) {
            AppUtils.logFatalError(e, "failed to find views")
        }

        return root
    }

    override val dealerKey: String get() {
        synchronized(MasterStore::class.java) {
            val ds = MasterStore.instance
            val system = ds.masterData.system
            val myPlaceLogoPIN = system.myPlaceLogoPIN
            // Falls back to an empty string when no PIN is set.
            return myPlaceLogoPIN ?: ""
        }
    }

    override val dealerType: ProductType get() {
        return ProductType.MY_PLACE
    }

    override fun onClick(view: View) {

        // The base handler runs before the activation check, so it sees every click, including
        // those that are then redirected.
        super.onClick(view)

        if(AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
            AppUtils.showMainMessage(activity, "FragmentActivation", 0)
            return
        }

        // Clicks from any other view id are ignored.
        when (view.id) {
            R.id.rename_things -> AppUtils.showMainMessage(activity, "FragmentThingsRename", 0)
            R.id.group_things_rename -> AppUtils.showMainMessage(activity, "FragmentThingsGroupsRename", 0)
        }
    }
}
