/*
 * Turns light, scene, alarm and group edits into JSON messages and applies light changes to the
 * in-memory light data. Entry points such as setLightState, setLightValue and setLightName change
 * a Light and can send it, or a trimmed copy, through the private send helpers. setLightName and
 * setLightState then call doUpdate on the original. Each send helper serializes with the injected
 * Gson, dispatches "json=<payload>" under a command name, and mirrors the payload to
 * FirebaseComms.sendDebugLog when the connection monitor reports isAaServiceInstalled. Several
 * methods lock on MasterStore::class.java before reading store data.
 */
package com.renrilin.advantage.lights

import android.content.Context
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.FirebaseComms
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.LightAlarm
import com.renrilin.advantage.data.LightGroup
import com.renrilin.advantage.data.PresetScenes
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.google.gson.Gson
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * The private constructor means instances come only from the companion's getInstance or the shared
 * property.
 */
class LightFunctions private constructor() {

    /**
     * Both are resolved from Koin when the instance is constructed, so Gson and ConnectionMonitor
     * must be registered before the first getInstance call.
     */
    private val gson: Gson = KoinJavaComponent.get(Gson::class.java)
    private val settings: ConnectionMonitor = KoinJavaComponent.get(ConnectionMonitor::class.java)

    /**
     * Builds ids as initialChar followed by CommonFuncs.randomHexString(5) and draws again while
     * the light store already holds a light with that id. The id is only checked, not stored, and
     * the lock is released before it is returned.
     */
    fun createUniqueId(initialChar: String): String {
        var newId = ""
        var idIsUnique = false
        while (!idIsUnique) {
            newId = initialChar + CommonFuncs.randomHexString(5)
            synchronized(MasterStore::class.java) {
                val lightStore = MasterStore.getInstance().dataStorage.lightStore
                val result = lightStore.getLight(newId)
                if (result == null) idIsUnique = true
            }
        }
        return newId
    }

    // Functions to send messages and alter lights locally on device

    // Send requests for device to set...
    private fun sendSetLightDimOffset(context: Context, light: Light) {
        // Sends the whole light, unlike setLightName and setLightState, which send a copy with
        // fields cleared.
        val jsonLight = gson.toJson(light)
        val message = "json=$jsonLight"
        Timber.d("DBG Sending setLightDimOffset,$message")
        AppUtils.dispatchJsonMessage(context, "setLightDimOffset",message)
        // The debug tag is the command name joined to the JSON with no separator.
        if (settings.isAaServiceInstalled) {
            KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).
                sendDebugLog("setLightDimOffset$jsonLight", "T")
        }
    }

    /**
     * The IfPresent wrappers turn null into a silent no-op, which lets setLightScene,
     * setLightAlarm and runLightScene accept nullable arguments.
     */
    private fun sendSetLightDimOffsetIfPresent(context: Context, light: Light?) {
        if (light == null) return
        sendSetLightDimOffset(context, light)
    }

    private fun sendSetLight(context: Context, light: Light) {
        val jsonLight = gson.toJson(light)
        val message = "json=$jsonLight"
        Timber.d("DBG Sending setLight,$message")
        AppUtils.dispatchJsonMessage(context, "setLight",message)
        if (settings.isAaServiceInstalled) KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).
            sendDebugLog("setLight$jsonLight", "T")
    }

    private fun sendSetLightIfPresent(context: Context, light: Light?) {
        if (light == null) return
        sendSetLight(context, light)
    }

    private fun sendSetLightScene(context: Context, scene: Scene) {
        val jsonScene = gson.toJson(scene)
        val message = "json=$jsonScene"
        Timber.d("DBG Sending setLightScene,$message")
        AppUtils.dispatchJsonMessage(context, "setLightScene",message)
        if (settings.isAaServiceInstalled) KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).
            sendDebugLog("setLightScene$jsonScene", "T")
    }

    private fun sendSetLightSceneIfPresent(context: Context, scene: Scene?) {
        if (scene == null) return
        sendSetLightScene(context, scene)
    }

    /**
     * Differs from sendSetLightScene only in the command name; both send the full serialized
     * scene.
     */
    private fun sendRunLightScene(context: Context, scene: Scene) {
        val jsonScene = gson.toJson(scene)
        val message = "json=$jsonScene"
        Timber.d("DBG Sending runLightScene,$message")
        AppUtils.dispatchJsonMessage(context, "runLightScene",message)
        if (settings.isAaServiceInstalled) KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).
            sendDebugLog("runLightScene$jsonScene", "T")
    }

    private fun sendRunLightSceneIfPresent(context: Context, scene: Scene?) {
        if (scene == null) return
        sendRunLightScene(context, scene)
    }

    private fun sendSetLightAlarm(context: Context, alarm: LightAlarm) {
        val jsonAlarm = gson.toJson(alarm)
        val message = "json=$jsonAlarm"
        Timber.d("DBG Sending setLightAlarm,$message")
        AppUtils.dispatchJsonMessage(context, "setLightAlarm",message)
        if (settings.isAaServiceInstalled) KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).
            sendDebugLog("setLightAlarm$jsonAlarm", "T")
    }

    private fun sendSetLightAlarmIfPresent(context: Context, alarm: LightAlarm?) {
        if (alarm == null) return
        sendSetLightAlarm(context, alarm)
    }

    /**
     * The new name is read from dataLight, so the caller sets it first. The sent object carries
     * only id and name from this method: the constructor's ToggleState.off and the type are
     * cleared to null.
     */
    fun setLightName(context: Context,dataLight:Light) {
        synchronized(MasterStore::class.java) {
            Timber.d("setLightName " + dataLight.id + " " + dataLight.name)
            val lightToSend = Light(dataLight.id, dataLight.name, ToggleState.off)
            lightToSend.state = null
            lightToSend.type = null
            sendSetLightIfPresent(context, lightToSend)
            dataLight.doUpdate(context)
        }
    }

    /**
     * Forcing value to 10 means setLightState's copy carries 10 rather than the default 100. The
     * group check is skipped. The full light then goes out again, so two messages follow:
     * setLight, then setLightDimOffset.
     */
    fun setLightDimmedOn(context: Context, masterStore: MasterStore, dataLight: Light) {
        dataLight.value = 10
        setLightState(context,masterStore, dataLight, ToggleState.on, true, false)

        sendSetLightDimOffsetIfPresent(context, dataLight)
    }

    fun setLightState(
        context: Context,
        masterStore: MasterStore,
        dataLight: Light,
        state: ToggleState?,
        tellServer: Boolean,
        checkGroup: Boolean
    ): Boolean {
        Timber.d("setLightState " + dataLight.id + " isOn " + dataLight.state + " sendMessage " + tellServer)
        // For HUE modules the state changes only when reachable is true; null or false keeps the
        // old state. The rest still runs, so with tellServer the unchanged state is sent and
        // doUpdate fires.
        if (dataLight.moduleType != null && dataLight.moduleType.equals("HUE")) {
            val reachable = dataLight.reachable
            if (reachable != null) {
                if (reachable) {
                    // Only update if reachable == true
                    dataLight.state = state
                }
            }
        } else {
            dataLight.state = state
        }
        // Lights of type 1 and 4 skip the group state check
        if (checkGroup && (dataLight.type == null || (dataLight.type != 1 && dataLight.type != 4))) {
            masterStore.dataStorage.lightStore.checkGroupState(
                context,
                masterStore,
                dataLight.id
            )
        }
        if (tellServer) {
            val lightToSend = Light()
            // The copy is filled from dataLight, then name and type are cleared. Only the copy's
            // missing value is defaulted: a light whose value is null is sent with value 100,
            // while dataLight keeps null.
            lightToSend.update(dataLight, null)
            lightToSend.name = null
            lightToSend.type = null
            if (lightToSend.value == null) lightToSend.value = 100
            sendSetLightIfPresent(context, lightToSend)
        }
        dataLight.doUpdate(context)
        // Always true, even when a HUE light's state was left unchanged.
        return true
    }

    @JvmOverloads
    fun setLightValue(
        context: Context,
        dataLight: Light,
        newBrightness: Int,
        tellServer: Boolean = true
    ) {
        synchronized(MasterStore::class.java) {
            if (dataLight.value != null && dataLight.value == newBrightness) return
            dataLight.value = newBrightness
            if (tellServer) sendSetLightIfPresent(context, dataLight)
        }
    }

    fun toggleLight(context: Context, masterStore: MasterStore, dataLight: Light) {
        // Only lights of type 2 and 3 can be toggled
        if (dataLight.type != 2 && dataLight.type != 3) return
        // Any state other than on, including null, is treated as off and turned on; both branches
        // send to the server and run the group check.
        if (dataLight.state == ToggleState.on) {
            setLightState(context, masterStore, dataLight, ToggleState.off, true, true)
        } else {
            setLightState(context, masterStore, dataLight, ToggleState.on, true, true)
        }
    }

    fun setLightScene(context: Context, data: Scene?) {
        sendSetLightSceneIfPresent(context, data)
    }

    fun setLightAlarm(context: Context, data: LightAlarm?) {
        sendSetLightAlarmIfPresent(context, data)
    }

    fun runLightScene(context: Context, data: Scene?) {
        sendRunLightSceneIfPresent(context, data)
    }

    fun setLightGroup(context: Context, data: LightGroup?) {
        // Same dispatch as the private senders but with no null guard, so a null group is still
        // serialized and sent.
        val jsonGroup = gson.toJson(data)
        val message = "json=$jsonGroup"
        Timber.d("DBG Sending setLightGroup,$message")
        AppUtils.dispatchJsonMessage(context, "setLightGroup",message)
        if (settings.isAaServiceInstalled) KoinJavaComponent.get<FirebaseComms>(FirebaseComms::class.java).
            sendDebugLog("setLightGroup$jsonGroup", "T")
    }

    companion object {
        /**
         * Returns true at the first light with type 2; a null or empty map, null entries, or only
         * other types give false.
         */
        @JvmStatic
        fun hasDimmableLights(): Boolean {
            synchronized(MasterStore::class.java) {
                val lights = MasterStore.getInstance().masterData.myLights.lights
                if (lights == null || lights.isEmpty()) return false
                for (lightEntry in lights) {
                    val light = lightEntry.value
                    if (light != null) {
                        if (light.type != null && light.type == 2) {
                            return true
                        }
                    }
                }
                return false
            }
        }

        /** MyEco shows only when the system holds that preset scene. */
        @JvmStatic
        fun isMyEcoAvailable(): Boolean {
            synchronized(MasterStore::class.java) {
                return MasterStore.getInstance().masterData.myScenes.getScene(PresetScenes.SCENE_MY_ECO.id) != null
            }
        }

        /** MyTime (scenes that follow the light alarms' times) needs MyLights in the system. */
        @JvmStatic
        fun isMyTimeSupported(): Boolean {
            synchronized(MasterStore::class.java) {
                return MasterStore.getInstance().masterData.system.hasLights == true
            }
        }

        private var sharedInstance: LightFunctions? = null

        /**
         * Creates the instance lazily, checking again under a lock on LightFunctions::class.java
         * before constructing.
         */
        @JvmStatic
        fun getInstance(): LightFunctions {
            if (sharedInstance == null) {
                synchronized(LightFunctions::class.java) {
                    if (sharedInstance == null) sharedInstance = LightFunctions()
                }
            }
            return sharedInstance!!
        }

        /**
         * Java sees this as the static getShared(), returning the same object as getInstance().
         */
        @JvmStatic
        val instance: LightFunctions
            @JvmName("getShared") get() = getInstance()

    }
}
