/*
 * Applies a choice from the zone-group dialog to the current aircon's zones, then sends the whole
 * aircon as a "setZoneGroup" JSON message. The chosen row is read from
 * zoneFragment.pendingZoneNumber; the which argument is not used. Choosing the last row removes
 * the setup zone from every leader's followers and sets its following to 0. Any other row makes
 * the setup zone a follower of the zone number stored at that position in zoneNumbers. Each path
 * strips the setup zone's key from all followers lists before updating, so the zone stays listed
 * under at most one leader.
 */
package com.renrilin.advantage.aircon

import android.content.DialogInterface
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.jsondata.MasterStore

/**
 * zoneNames and zoneNumbers are indexed by the same dialog position; the final name has no zone
 * and means "follow none".
 */
class ZoneGroupClickListener(
    private val zoneFragment: FragmentZoneRenameAndSetupSensor,
    private val zoneNames: MutableList<String?>,
    private val masterStore: MasterStore,
    private val zoneNumbers: MutableList<Int?>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The fragment must have set pendingZoneNumber before this click, or the !! throws.
        val newFollower = zoneFragment.pendingZoneNumber!!

        // They selected the last entry, so the zone follows no other zone
        if (newFollower >= zoneNames.size - 1) {
            // remove the existing follower from list
            val zoneIterator = masterStore.currentAircon?.zones!!.values.iterator()
            while (zoneIterator.hasNext()) {
                val zone = zoneIterator.next()
                if (zone?.followers != null) {
                    if (zone.followers!!
                            .contains(ZoneData.getZoneKey(zoneFragment.setupZoneNumber))
                    ) {
                        zone.followers!!.remove(ZoneData.getZoneKey(zoneFragment.setupZoneNumber))
                    }
                }
            }
            // following = 0 records that the zone has no leader.
            masterStore.currentAircon?.zones!![ZoneData.getZoneKey(zoneFragment.setupZoneNumber)]?.following =
                0
            // If the aircon or its Gson instance is null, the change is kept locally and nothing
            // is sent.
            val data = masterStore.currentAircon?.gsonForSendingExternally?.toJson(
                masterStore.currentAircon
            )
            if (data != null) {
                // The JSON is sent as a form-style body under the key "json".
                val requestBody = "json=$data"
                AppUtils.dispatchJsonMessage(zoneFragment.requireContext(), "setZoneGroup", requestBody)
            }
        } else {
            // else selected a specific Zone
            val newLeader = zoneNumbers[zoneFragment.pendingZoneNumber!!]
            val leader = masterStore.currentAircon?.zones?.get(ZoneData.getZoneKey(newLeader))
            val follower =
                masterStore.currentAircon?.zones?.get(ZoneData.getZoneKey(zoneFragment.setupZoneNumber))
            // If either zone is missing, nothing is changed or sent.
            if (leader != null && follower != null) {
                // remove the existing follower from list
                val zoneIterator = masterStore.currentAircon?.zones!!.values.iterator()
                while (zoneIterator.hasNext()) {
                    val zone = zoneIterator.next()
                    if (zone?.followers != null) {
                        if (zone.followers!!
                                .contains(ZoneData.getZoneKey(zoneFragment.setupZoneNumber))
                        ) {
                            zone.followers!!
                                .remove(ZoneData.getZoneKey(zoneFragment.setupZoneNumber))
                        }
                    }
                }
                // The leader's followers list is created on first use.
                if (leader.followers == null) {
                    leader.followers = ArrayList()
                }
                // The contains check keeps the follower key from being added twice.
                if (!leader.followers!!
                        .contains(ZoneData.getZoneKey(zoneFragment.setupZoneNumber))
                ) {
                    leader.followers!!
                        .add(ZoneData.getZoneKey(zoneFragment.setupZoneNumber))
                }
                // The follower stores its leader's zone number, while the leader stores the
                // follower's key.
                follower.following = newLeader
                val data = masterStore.currentAircon?.gsonForSendingExternally?.toJson(
                    masterStore.currentAircon
                )
                if (data != null) {
                    val requestBody = "json=$data"
                    AppUtils.dispatchJsonMessage(zoneFragment.requireContext(), "setZoneGroup", requestBody)
                }
            }
        }
    }

}
