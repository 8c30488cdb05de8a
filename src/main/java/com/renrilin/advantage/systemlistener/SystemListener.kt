/*
 * Spreads incoming system data to observers and runs a minute clock. onMasterDataReceived builds a
 * SystemListenerModel, which modelSubject replays to late subscribers. It then passes the raw data
 * to masterDataSubject, which only reaches current subscribers. The clock flips three Boolean
 * subjects: one every minute, one every 15 minutes and one every day.
 */
package com.renrilin.advantage.systemlistener

import android.os.Build
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.locks.model.AllowedDevice
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.systemlistener.model.SystemListenerModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.TimeUnit

class SystemListener {

    var updateCount = 0
    var lockDoorReminderWaitTime: Int = Int.MAX_VALUE

    val modelSubject: BehaviorSubject<SystemListenerModel> = BehaviorSubject.create()
    val masterDataSubject: PublishSubject<MasterData> = PublishSubject.create()
    val minuteToggleSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    val dayToggleSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    val quarterHourToggleSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    init {
        // The listener keeps its own minute clock; nothing else calls tick().
        Observable.interval(1, TimeUnit.MINUTES).subscribe { tick() }
    }

    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            var model = Build.MODEL
            // The check is case-sensitive: manufacturer "samsung" with model "SM-T500" gives
            // "samsung SM-T500", and then "Samsung SM-T500".
            if (!model.contains(manufacturer)) {
                model = "$manufacturer $model"
            }
            if (model.isNotEmpty()) {
                model = model.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.ENGLISH)
                    else it.toString()
                }
            }
            return model
        }

    /**
     * At count 1440 both the quarter-hour and day toggles flip, and the count then restarts from
     * 0.
     */
    fun tick() {
        minuteToggleSubject.onNext(!(minuteToggleSubject.value ?: true))
        updateCount++

        if (updateCount % 15 == 0) {
            quarterHourToggleSubject.onNext(!(quarterHourToggleSubject.value ?: true))
        }

        if (updateCount == 24 * 60) { // minutes in a day
            dayToggleSubject.onNext(!(dayToggleSubject.value ?: true))
            updateCount = 0
        }
    }

    fun onMasterDataReceived(masterData: MasterData) {
        Timber.d("System update received")
        val systemData = masterData.system.copy()
        // A null wait time becomes Int.MAX_VALUE.
        lockDoorReminderWaitTime = (systemData.lockDoorReminderWaitTime ?: Int.MAX_VALUE)

        val model = SystemListenerModel(
            rid = systemData.rid ?: "",
            systemName = systemData.name ?: "",
            allowedDevice = systemData.deviceIdsV2.toAllowedDevices(),
            membershipStatus = systemData.membershipStatus.toMembershipStatus()
        )

        // The model is published before the raw data, so model subscribers see an update first.
        modelSubject.onNext(model)
        masterDataSubject.onNext(masterData)
    }

    /**
     * Enum valueOf throws IllegalArgumentException for a name with no matching constant; only null
     * maps to NotAMember.
     */
    private fun String?.toMembershipStatus(): MembershipStatus =
        this?.let { MembershipStatus.valueOf(it) }
            ?: MembershipStatus.NotAMember

    /**
     * Entries with null values are dropped: {"a" to "x", "b" to null} gives one AllowedDevice("a",
     * "x").
     */
    private fun Map<String, String?>?.toAllowedDevices(): Set<AllowedDevice> =
        this?.entries
            ?.filter { it.value != null }
            ?.map { AllowedDevice(it.key, it.value as String) }
            ?.toSet()
            ?: setOf()
}
