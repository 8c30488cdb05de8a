/*
 * Sends thing, sensor, group and dim-offset updates as "json=" messages through
 * AppUtils.dispatchJsonMessage, and keeps the local thing store in step with the values it sends.
 * Each send method serializes with the Gson from Koin. When settings.isAaServiceInstalled is true,
 * it also forwards the same JSON as a debug log through FirebaseComms. toggleThing and dimThing go
 * through setThingValue, which sends first and then writes itemValue, checks group state and calls
 * doUpdate only when the value changed. In demo builds setThingValue can start a five-second
 * GarageDoorTimer that flips the stored value and posts a notification, and the companion object
 * builds one shared instance on first use.
 */
package com.renrilin.advantage.things

import android.content.Context
import android.os.CountDownTimer
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.data.GroupData
import com.renrilin.advantage.data.SensorData
import com.renrilin.advantage.data.ThingData
import com.renrilin.advantage.data.ThingItem
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.notification.NotificationData
import com.renrilin.advantage.notification.NotificationService
import com.renrilin.advantage.notification.NotificationType
import com.google.gson.Gson
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only the companion object can construct this, so callers share the single instance from
 * getInstance or instance.
 */
class ThingFunctions private constructor() {

    private val gson: Gson
    private val settings: ConnectionMonitor

    /**
     * Both dependencies are resolved from Koin once, when the shared instance is built, whereas
     * FirebaseComms is fetched again on each send.
     */
    init {
        gson = KoinJavaComponent.get(Gson::class.java)
        settings = KoinJavaComponent.get(ConnectionMonitor::class.java)
    }

    /**
     * Serializes the whole ThingItem, not a ThingData, under setThingDimOffset; the debug log
     * joins the message name and JSON with no separator, e.g. "setThingDimOffset{...}".
     */
    private fun sendDimOffset(context: Context, dataStoreItem: ThingItem) {
        val json = gson.toJson(dataStoreItem)
        val sendMessage = "json=$json"
        Timber.d("DBG Sending setThingDimOffset,$sendMessage")
        AppUtils.dispatchJsonMessage(context, "setThingDimOffset", sendMessage)

        if (settings.isAaServiceInstalled) {
            val firebaseComms: FirebaseComms = KoinJavaComponent.get(FirebaseComms::class.java)
            firebaseComms.sendDebugLog("setThingDimOffset" + json, "T")
        }
    }

    /**
     * A null item is skipped without any message or log.
     */
    private fun sendDimOffsetIfPresent(context: Context, dataStoreItem: ThingItem?) {
        dataStoreItem?.let{ sendDimOffset(context, dataStoreItem) }
    }

    /**
     * Callers clear fields on dataThing before this call to shape what the setThing message
     * carries.
     */
    private fun sendThing(context: Context, dataThing: ThingData) {
        val json = gson.toJson(dataThing)
        val messageString = "json=$json"
        Timber.d("DBG Sending setThing,$messageString")
        AppUtils.dispatchJsonMessage(context, "setThing", messageString)

        if (settings.isAaServiceInstalled) {
            val firebaseComms: FirebaseComms = KoinJavaComponent.get(FirebaseComms::class.java)
            firebaseComms.sendDebugLog("setThing" + json, "T")
        }
    }

    private fun sendThingIfPresent(context: Context, dataThing: ThingData?) {
        dataThing?.let { sendThing(context, dataThing) }
    }

    /**
     * Loops until a candidate made of initialChar followed by CommonFuncs.randomHexString(5) is
     * not found in the thing store, then returns it; the id is not added to the store here.
     */
    fun createUniqueThingId(initialChar: String) : String {

        while (true) {
            val rndId = initialChar + CommonFuncs.randomHexString(5)
            // The lock is held only for each lookup, and returning from inside synchronized
            // releases it.
            synchronized(MasterStore::class.java) {
                val ds = MasterStore.instance
                val thingStore = ds.dataStorage.thingStore
                val existingItem = thingStore.getItem(rndId)
                if (existingItem == null) {
                    return rndId
                }
            }
        }
    }

    /**
     * sensor may be null; Gson then serializes it as "null", so the message becomes "json=null".
     */
    fun sendSensor(context: Context, sensor: SensorData?) {
        val json = gson.toJson(sensor)
        val sendMessage = "json=$json"
        Timber.d("DBG Sending setSensor,$sendMessage")
        AppUtils.dispatchJsonMessage(context, "setSensor", sendMessage)
        if (settings.isAaServiceInstalled) {
            val firebaseComms: FirebaseComms = KoinJavaComponent.get(FirebaseComms::class.java)
            firebaseComms.sendDebugLog("setSensor" + json, "T")
        }
    }

    /**
     * Same pattern as sendSensor, under setGroupThing, for a GroupData that may be null.
     */
    fun sendGroupThing(context: Context, group: GroupData?) {
        val json = gson.toJson(group)
        val sendMessage = "json=$json"
        Timber.d("DBG Sending setGroupThing,$sendMessage")
        AppUtils.dispatchJsonMessage(context, "setGroupThing", sendMessage)

        if (settings.isAaServiceInstalled) {
            val firebaseComms: FirebaseComms = KoinJavaComponent.get(FirebaseComms::class.java)
            firebaseComms.sendDebugLog("setGroupThing" + json, "T")
        }

    }

    /**
     * Sends first and updates locally second; a repeat of the stored value still sends the message
     * but returns false and skips doUpdate and the group check.
     */
    fun setThingValue(context: Context,
                      masterStore: MasterStore,
                      dataStoreItem: ThingItem,
                      value: Int?,
                      dimPercent: Int?,
                      sendMessage: Boolean,
                      updateGroup: Boolean): Boolean {

        Timber.tag(TAG).d("setThingValue ${dataStoreItem.id}, value ${dataStoreItem.itemValue}, dimPercent $dimPercent, sendMessage $sendMessage")

        if (sendMessage) {
            val dataThingToSend: ThingData? = dataStoreItem.getItemAsDataThing()
            if (dataThingToSend != null) {
                // Only value and dimPercent are meant to change; name, type and buttonType are
                // cleared so this message does not carry them.
                dataThingToSend.value = value
                dataThingToSend.dimPercent = dimPercent
                dataThingToSend.name = null
                dataThingToSend.type = null
                dataThingToSend.buttonType = null
                sendThingIfPresent(context, dataThingToSend)
            } else {
                Timber.d("setThingValue - error got null dataThingToSend - unable to send message!")
            }
        }

        // Example: stored 0 and value 100 set itemValue to 100, refresh group state unless
        // updateGroup is false or type is 7, call doUpdate and return true.
        if (value != dataStoreItem.itemValue) {
            dataStoreItem.itemValue = value
            if (updateGroup && (dataStoreItem.type == null || dataStoreItem.type != 7)) {
                masterStore.dataStorage.thingStore.checkGroupState(context, masterStore, dataStoreItem.id)
            }
            dataStoreItem.doUpdate(context)
            return true
        }
        return false
    }

    /**
     * Holds the MasterStore lock across the send and doUpdate; value and type are cleared so the
     * message carries the name and button type without a value. getItemAsDataThing must not return
     * null here, or !! throws.
     */
    fun setThingNameAndButtonType(context: Context, dataStoreItem: ThingItem) {
        synchronized(MasterStore::class.java) {
            Timber.d("setThingNameAndButtonType ${dataStoreItem.id} ${dataStoreItem.name}")
            val dataThingToSend = dataStoreItem.getItemAsDataThing()!!
            dataThingToSend.value = null
            dataThingToSend.type = null
            sendThingIfPresent(context, dataThingToSend)
            dataStoreItem.doUpdate(context)
        }
    }

    /**
     * Unlike the dimPercent overload, this one can start the demo garage timer, mirror the value
     * into masterData, and skip the local write for garage version 2 items.
     */
    fun setThingValue(context: Context,
                      masterStore: MasterStore,
                      dataStoreItem: ThingItem,
                      value: Int,
                      sendMessage: Boolean,
                      updateGroup: Boolean)
            : Boolean {

        Timber.d("setThingValue ${dataStoreItem.id} value ${dataStoreItem.itemValue} sendMessage $sendMessage")

        // In demo builds a GarageDoorTimer starts when channelDipState is 3 and value is 100, or
        // whenever channelDipState is 10, whatever the value.
        if (settings.isDemoBuildDetected) {
            val dataStoreItemData = dataStoreItem.getItemAsDataThing()
            if (dataStoreItemData != null) {
                val channelDipState = dataStoreItemData.channelDipState
                if ((channelDipState != null && channelDipState == 3
                            && value == 100)
                    ||
                    (dataStoreItemData.channelDipState != null
                            && dataStoreItemData.channelDipState == 10)) {
                    val t = GarageDoorTimer(dataStoreItemData, masterStore, context)
                    t.start()
                }
            }
        }

        if (sendMessage) {
            val dataThingToSend = dataStoreItem.getItemAsDataThing()
            if (dataThingToSend != null) {
                dataThingToSend.value = value
                dataThingToSend.name = null
                dataThingToSend.type = null
                dataThingToSend.buttonType = null
                sendThingIfPresent(context, dataThingToSend)
            } else {
                Timber.d("setThingValue - error got null dataThingToSend - unable to send message!")
            }
        }
        if (value != dataStoreItem.itemValue) {
            Timber.d("current value: ${dataStoreItem.itemValue}, new value: $value")
            // For a garage version 2 item that sends a message, itemValue stays unchanged, yet the
            // method still returns true because the values differed.
            if(dataStoreItem.isGarageVersion2() && sendMessage) {
                Timber.d("Ignoring update!!!")
            }  else {
                Timber.d("Doing update!!!")
                dataStoreItem.itemValue = value
                if (updateGroup && (dataStoreItem.type == null || dataStoreItem.type != 7)) {
                    masterStore.dataStorage.thingStore.checkGroupState(context, masterStore, dataStoreItem.id)
                }
                dataStoreItem.doUpdate(context)
                // Demo mode also copies the new value into masterData.myThings.things by id; a
                // missing entry is skipped by ?., but the map itself must be non-null for !!.
                if (AppUtils.isDemo()) {
                    val things = masterStore.masterData.myThings.things
                    val data = things!![dataStoreItem.id]
                    data?.value = dataStoreItem.itemValue
                }
            }
            return true
        }
        return false
    }

    /**
     * Only type 19 items toggle and others are ignored: null or any value other than 100 becomes
     * 100, and 100 becomes 0 (40 -> 100, 100 -> 0), keeping the current dimPercent and checking
     * groups.
     */
    fun toggleThing(context: Context,
                    masterStore: MasterStore,
                    dataStoreItem: ThingItem) {

        if (dataStoreItem.type != null && dataStoreItem.type == 19) {
            if (dataStoreItem.itemValue == null) {
                setThingValue(context, masterStore, dataStoreItem, 100, dataStoreItem.dimPercent, true, true)

            } else if (dataStoreItem.itemValue != null && dataStoreItem.itemValue == 100) {
                setThingValue(context, masterStore, dataStoreItem, 0, dataStoreItem.dimPercent, true, true)

            } else {
                setThingValue(context, masterStore, dataStoreItem, 100, dataStoreItem.dimPercent, true, true)
            }
        }
    }

    /**
     * Sets dimPercent to 10 before both sends, so the setThing message and the later dim offset
     * message both carry 10; the group check is skipped.
     */
    fun dimThing(context: Context,
                 masterStore: MasterStore,
                 dataStoreItem: ThingItem) {

        dataStoreItem.dimPercent = 10
        setThingValue(context, masterStore, dataStoreItem, 100, dataStoreItem.dimPercent, true, false)
        sendDimOffsetIfPresent(context, dataStoreItem)
    }

    /**
     * Duration and interval are both 5000 ms, so onTick does nothing and the work happens in
     * onFinish, five seconds after start.
     */
    class GarageDoorTimer(private val thing: ThingData,
                          private val masterStore: MasterStore,
                          private val context: Context) : CountDownTimer(5000, 5000) {

        override fun onFinish() {
            // Only channelDipState 10 flips the stored value: a null thing.value or any value
            // other than 100 sets itemValue to 100, and 100 sets it to 0; myThings, group states
            // and the thing store are then refreshed.
            if (thing.channelDipState != null && thing.channelDipState == 10) {
                Timber.d(thing.id)
                val dataStoreItem = masterStore.dataStorage.thingStore.getItem(thing.id)
                if (dataStoreItem != null) {
                    if (thing.value == null || thing.value != 100) {
                        dataStoreItem.itemValue = 100
                    } else {
                        dataStoreItem.itemValue = 0
                    }
                }
                thing.doUpdate(context)
                val things = masterStore.masterData.myThings.things
                val data = things!![thing.id]
                data?.value = dataStoreItem!!.itemValue
                masterStore.masterData.myThings.updateGroupStates()
                masterStore.dataStorage.thingStore.updateItem(context, masterStore.masterData, true)
            }

            // The notification is posted on every finish, whatever channelDipState is, with the
            // time formatted as "h:mm a" in Locale.US; thing.id must be non-null.
            val notificationService: NotificationService = KoinJavaComponent.get(NotificationService::class.java)

            val msg = "Garage was open at " + SimpleDateFormat("h:mm a", Locale.US).format(Date())
            notificationService.postNotification(NotificationData(
                NotificationType.GARAGE_DOOR,
                thing.id!!,
                "DEMO Garage Door Alert!",
                msg,
                null, null, null, true, null
            ))
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    companion object {
        private var cachedInstance: ThingFunctions? = null

        private val TAG = ThingFunctions::class.java.simpleName

        @JvmStatic
        fun getInstance(): ThingFunctions = instance

        /** The instance, built on first use as by [getInstance] (callers need it: the rename screens). */
        @JvmStatic
        fun getInstanceOrNull(): ThingFunctions? = instance

        /**
         * Double-checked creation: the unlocked check skips the lock once the instance is built,
         * and the second check inside the lock stops two threads that both saw null from building
         * two instances; Java sees the getter as builtInstance.
         */
        val instance: ThingFunctions
            @JvmName("builtInstance") get() {
                if (cachedInstance == null) {
                    synchronized(ThingFunctions::class.java) {
                        if (cachedInstance == null) {
                            cachedInstance = ThingFunctions()
                        }
                    }
                }
                return cachedInstance!!
            }
    }
}
