/*
 * Ids collect from any thread in an ordered set until sendQuery drains it.
 */
package com.renrilin.advantage.uart

import android.content.Context

/** Collects the lights whose state the tablet must ask for, then asks for each once. */
class CommandSender {
    /**
     * Insertion-ordered and free of duplicates, so a light added twice is queried once, in the
     * order it was first added.
     */
    private val lightIds = LinkedHashSet<String>()

    fun addLightToQuery(id: String?) {
        if (id != null) synchronized(lightIds) { lightIds.add(id) }
    }

    /** Sends one query frame a collected light; true when at least one went out. */
    fun sendQuery(context: Context): Boolean {
        // Under the lock, the ids are turned into frames and the set is cleared; the frames go out
        // after the lock is released. Ids that give no frame are dropped, not kept for the next
        // call.
        val frames = synchronized(lightIds) {
            lightIds.mapNotNull { HandlerLights.instance.queryFrame(it) }.also { lightIds.clear() }
        }
        frames.forEach { CanBus.getInstance().send(context, it) }
        return frames.isNotEmpty()
    }
}
