/*
 * Holds no state of its own. Every request is parsed first; then the stored MasterData is read,
 * changed and saved under the DataRepository class lock, and frames are sent through CanBus inside
 * that lock. frame turns an id plus data bytes into the hex text the modules take. A scene runs in
 * a fixed order: a Gson copy of the scene takes the stored lights' details, then the stored lights
 * take the scene's states and are saved. The copy's lights are then framed and sent, and
 * HandlerAircon runs the scene's aircon part last.
 */
package com.renrilin.advantage.uart

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.LightAlarm
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.ModelMerge
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.data.ThingData
import timber.log.Timber
import java.util.Locale

/**
 * The wall tablet's lights and things engine: turns light and thing requests, alarms and scenes into
 * frames for the lighting modules and keeps the stored state in step. A light or thing id is the
 * module's 5-character uid and its 2-digit channel; a frame is laid out like the aircon ones: "07"
 * (CAN) or "08" (RF), "01", the module uid, the command byte, then seven bytes (channel, on/off,
 * level), all hex.
 */
class HandlerLights private constructor() {

    private fun frame(header: String, id: String?, command: String, vararg data: Int): String? {
        // An id shorter than seven characters, or one whose channel digits are not hex, gives null
        // and so no frame.
        if (id == null || id.length < 7) return null
        val channel = id.substring(5, 7).toIntOrNull(16) ?: return null
        return buildString {
            append(header).append("01").append(id.substring(0, 5)).append(command)
            val bytes = intArrayOf(channel, *data)
            // Always seven bytes: missing bytes are 00, and any past seven are dropped. Example:
            // id ABCDE03 with command 20 and data 1 and 100 gives 0701ABCDE20 followed by 03 01 64
            // 00 00 00 00, that is 0701ABCDE2003016400000000.
            for (i in 0 until 7) append(String.format(Locale.ENGLISH, "%02X", bytes.getOrElse(i) { 0 }))
        }
    }

    /**
     * A relay light always sends level 100. Otherwise a missing level also sends 100, and a
     * missing state sends 0.
     */
    private fun lightFrame(light: Light) =
        frame("07", light.id, SET, light.state?.value ?: 0, if (light.relay == true) 100 else light.value ?: 100)

    /**
     * Used by CommandSender. It has the same layout, with the channel as the only data byte.
     */
    internal fun queryFrame(id: String?) = frame("07", id, QUERY)

    /** Asks every lighting module on the CAN bus for its state. */
    fun buildLightsMessage(context: Context): String = "070100000${QUERY}00000000000000"

    /** Asks every RF lighting module for its state. */
    fun buildLightsRequest(): String = "080100000${QUERY}00000000000000"

    /** Stores a light alarm given as JSON (e.g. its timer turned off once it started). */
    @Throws(UartException::class)
    fun updateAlarm(context: Context, json: String) {
        // Bad JSON, and JSON that parses to null, both become a UartException before the lock is
        // taken.
        val alarm = try {
            ModelMerge.gson.fromJson(json, LightAlarm::class.java)
        } catch (e: JsonSyntaxException) {
            throw UartException("Failed to parse alarm")
        } ?: throw UartException("Empty alarm")
        synchronized(DataRepository::class.java) {
            val master = DataRepository.getMasterData(context)
            // A missing alarms map ends the call quietly, but an id not in the map throws.
            val alarms = master.myLights.alarms ?: return
            val stored = alarms[alarm.id] ?: throw UartException("Unknown alarm " + alarm.id)
            // The save and the notification happen only when merging the sent alarm changed the
            // stored one.
            if (stored.update(alarm, null)) {
                DataPersister.getInstance(context).save(master, "updateAlarm")
                SnapshotNotifier.notifyChanged(context)
            }
        }
    }

    /** A copy of the scene whose lights carry the stored lights' details and the scene's states. */
    fun resolveScene(context: Context, scene: Scene?, masterData: MasterData): Scene? {
        scene ?: return null
        // Round-trips through Gson to get a deep copy, so the changes below never reach the stored
        // or the sent scene.
        val run = ModelMerge.gson.fromJson(ModelMerge.gson.toJson(scene), scene.javaClass)
        run.lights?.entries?.forEach { e ->
            val sceneLight = e.value ?: return@forEach
            // Looked up by the scene light's id, else by its map key. A light that is not stored
            // keeps its scene entry unchanged.
            val stored = masterData.myLights.lights?.get(sceneLight.id ?: e.key) ?: return@forEach
            // The entry becomes a copy of the stored light with the scene light's states applied,
            // so frames built from it use the stored light's id.
            e.setValue(ModelMerge.gson.fromJson(ModelMerge.gson.toJson(stored), Light::class.java)
                .apply { updateLightDataForScene(sceneLight) })
        }
        return run
    }

    /** Gives the stored lights the scene's states, so the lights screens show the scene. */
    fun updateSceneStates(context: Context, scene: Scene?, masterData: MasterData): Scene? {
        scene ?: return null
        var changed = false
        scene.lights?.values?.filterNotNull()?.forEach { light ->
            val stored = masterData.myLights.lights?.get(light.id) ?: return@forEach
            // An empty Light that has been given only the scene's states is merged into the stored
            // light.
            val change = Light().apply { updateLightDataForScene(light) }
            if (stored.update(change, null)) changed = true
        }
        if (changed) {
            // One save for the whole scene, with the scene id in the log reason.
            DataPersister.getInstance(context).save(masterData, "scene " + scene.id)
            SnapshotNotifier.notifyChanged(context)
        }
        return scene
    }

    /** One frame a light of the scene. */
    fun buildSceneCanMessages(context: Context, scene: Scene?): ArrayList<String> =
        ArrayList(scene?.lights?.values?.filterNotNull()?.mapNotNull { lightFrame(it) } ?: emptyList())

    /** Sends the scene's frames; true when at least one went out. */
    fun sendSceneCanMessages(context: Context, messages: List<String>?, scene: Scene?, masterData: MasterData): Boolean {
        // A null or empty list sends nothing and returns false.
        if (messages.isNullOrEmpty()) return false
        Timber.d("Scene %s: %d light frames", scene?.id, messages.size)
        for (m in messages) CanBus.getInstance().send(context, m)
        return true
    }

    /** A runLightScene request: the stored scene of that id (else the one sent) runs as a scheduled one does. */
    @Throws(UartException::class)
    fun runScene(context: Context, json: String?, aircons: HandlerAircon) {
        // Parsed before the lock is taken, so bad JSON throws without touching the stored data.
        val sent: Scene = parse(json, Scene::class.java)
        synchronized(DataRepository::class.java) {
            val master = DataRepository.getMasterData(context)
            // The stored scene with the sent id is used when there is one. Its resolved copy
            // updates and saves the stored lights before any frame is built.
            val run = updateSceneStates(context, resolveScene(context, master.myScenes.getScene(sent.id) ?: sent, master), master)
            // The frames come from the resolved copy, so they carry the stored lights' ids with
            // the scene's states.
            sendSceneCanMessages(context, buildSceneCanMessages(context, run), run, master)
            // Runs last, still under the lock.
            aircons.checkAndRunScene(run)
        }
    }

    /** A setLight request: {"<id>": {state, value...}} → frames out, stored lights updated. */
    @Throws(UartException::class)
    fun setLights(context: Context, json: String?) {
        // Gson parses the request into a map from id to Light, using the type this object
        // supplies.
        val lights: HashMap<String, Light> = parse(json, `HandlerLights$setLights$arrayListType$1`().type)
        synchronized(DataRepository::class.java) {
            val master = DataRepository.getMasterData(context)
            var changed = false
            for ((id, change) in lights) {
                // Ids that are not stored are skipped without error.
                val stored = master.myLights.lights?.get(id) ?: continue
                if (stored.update(change, null)) changed = true
                // A frame goes out for every stored id in the request, even when the merge changed
                // nothing, and it reflects the stored light after the merge.
                lightFrame(stored)?.let { CanBus.getInstance().send(context, it) }
            }
            // Saved once after the loop, and only if some light changed.
            if (changed) {
                DataPersister.getInstance(context).save(master, "setLight")
                SnapshotNotifier.notifyChanged(context)
            }
        }
    }

    /** A setThing request: {"<id>": {value...}} → frames out, stored things updated. */
    @Throws(UartException::class)
    fun setThings(context: Context, json: String?) {
        val things: HashMap<String, ThingData> = parse(json, `HandlerLights$setThings$arrayListType$1`().type)
        synchronized(DataRepository::class.java) {
            val master = DataRepository.getMasterData(context)
            var changed = false
            for ((id, change) in things) {
                val stored = master.myThings.things?.get(id) ?: continue
                if (stored.update(change, null)) changed = true
                // The on/off byte is 1 for any value above 0. Example: value 40 gives the data
                // bytes channel, 01, 28, and a missing value sends 00, 00.
                frame("07", stored.id ?: id, SET, if ((stored.value ?: 0) > 0) 1 else 0, stored.value ?: 0)
                    ?.let { CanBus.getInstance().send(context, it) }
            }
            if (changed) {
                DataPersister.getInstance(context).save(master, "setThing")
                SnapshotNotifier.notifyChanged(context)
            }
        }
    }

    /**
     * Gson gives null for null input, which becomes "Empty message". That UartException is not a
     * JsonSyntaxException, so it passes through the catch unchanged.
     */
    private fun <T> parse(json: String?, type: java.lang.reflect.Type): T = try {
        ModelMerge.gson.fromJson<T>(json, type) ?: throw UartException("Empty message")
    } catch (e: JsonSyntaxException) {
        throw UartException("Failed to parse message")
    }

    companion object {
        /**
         * SET frames carry the channel, state and level; QUERY frames carry only the channel.
         */
        private const val SET = "20"
        private const val QUERY = "21"

        @JvmStatic
        val instance = HandlerLights()
    }
}
