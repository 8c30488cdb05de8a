/*
 * Merges a series of id-keyed maps and order lists into its own items and order, and turns the
 * differences into row events for a subclass's listener and into local broadcasts. merge is the
 * path for a new system state. remove and put apply the app's own edits at once, and a later merge
 * settles them against what the system sends.
 */
package com.renrilin.advantage.data

import android.content.Intent
import app.di2.LocalBroadcaster
import org.koin.java.KoinJavaComponent.get

/**
 * One kind of the system's items (scenes, alarms, monitors) as the screens list them: in the
 * system's order, merged from each new system state. Each changed item is broadcast with its id,
 * and the listener is told which rows were added, removed or changed. While paused the listener
 * hears nothing; while updates are blocked (a screen is editing) new states are not taken.
 */
abstract class OrderedStore<T : Any>(private val broadcastAction: String, private val idExtra: String) {
    /**
     * items and order always hold the same ids; merge, remove and put keep them in step.
     */
    protected val items = HashMap<String, T>()
    protected val order = ArrayList<String>()

    @Volatile
    var paused = false

    @Volatile
    var blockUpdates = false

    protected abstract fun onAdded(id: String, position: Int)
    protected abstract fun onRemoved(id: String, position: Int)
    protected abstract fun onUpdated(id: String, position: Int)

    fun item(id: String?): T? = items[id]

    fun itemAt(position: Int): T? = order.getOrNull(position)?.let { items[it] }

    fun count() = order.size

    fun positionOf(id: String?) = order.indexOf(id)

    /** Takes the items of a new system state; ids missing from [newOrder] follow it sorted. */
    fun merge(newOrder: List<String>?, newItems: Map<String?, T?>?) {
        // A blocked state is dropped, not queued, so the items stay as they were until a merge
        // arrives after unblocking.
        if (blockUpdates || newItems == null) return
        // Example: newOrder [b, x, b] with items a, b and c (no x) gives ids [b, a, c]. Listed ids
        // come first, without duplicates or missing items, and the rest follow sorted.
        val ids = newOrder.orEmpty().filter { newItems[it] != null }.distinct().toMutableList()
        ids += newItems.filterValues { it != null }.keys.filterNotNull().filter { it !in ids }.sorted()
        // Removal runs from the end, so earlier indices stay valid and each onRemoved position is
        // the row's current one.
        for (i in order.indices.reversed()) {
            val id = order[i]
            if (id !in ids) {
                order.removeAt(i)
                items.remove(id)
                // Broadcasts go out even while paused; only the listener calls are skipped.
                if (!paused) onRemoved(id, i)
                broadcast(id)
            }
        }
        ids.forEachIndexed { index, id ->
            val new = newItems[id]!!
            val old = items[id]
            items[id] = new
            if (old == null) {
                // index is clamped because the ids after it may not be placed yet; the event
                // reports where the id actually landed.
                order.add(index.coerceAtMost(order.size), id)
                if (!paused) onAdded(id, order.indexOf(id))
                broadcast(id)
            } else if (ModelMerge.gson.toJson(old) != ModelMerge.gson.toJson(new) || order.indexOf(id) != index) {
                // A move is reported as a removal and then an addition, never as an update, even
                // when the content changed too.
                if (order.indexOf(id) != index) {
                    val from = order.indexOf(id)
                    order.remove(id)
                    if (!paused) onRemoved(id, from)
                    order.add(index.coerceAtMost(order.size), id)
                    if (!paused) onAdded(id, order.indexOf(id))
                } else if (!paused) onUpdated(id, index)
                broadcast(id)
            }
        }
    }

    /** Removes an item the app deleted, before the system confirms it. */
    fun remove(id: String?) {
        val position = order.indexOf(id)
        // Unknown ids are ignored, and unlike merge this sends no broadcast.
        if (position < 0) return
        order.removeAt(position)
        items.remove(id)
        if (!paused) onRemoved(id!!, position)
    }

    /** Adds or replaces an item the app saved, before the system confirms it. */
    fun put(id: String, item: T) {
        // A new id goes to the end of the order, while a known id keeps its position and is
        // reported as updated.
        val known = items.put(id, item) != null
        if (!known) order.add(id)
        if (!paused) if (known) onUpdated(id, order.indexOf(id)) else onAdded(id, order.size - 1)
    }

    /**
     * The broadcaster is looked up from Koin on each call, and the intent carries the id under the
     * store's extra name.
     */
    private fun broadcast(id: String) =
        get<LocalBroadcaster>(LocalBroadcaster::class.java).broadcast(Intent(broadcastAction).putExtra(idExtra, id))
}
