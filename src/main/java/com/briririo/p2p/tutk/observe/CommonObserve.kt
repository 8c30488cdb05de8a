/*
 * Keeps a list of observers and posts each new value to the main thread, where every registered
 * observer receives it.
 */
package com.briririo.p2p.tutk.observe

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/** A value its observers hear about on the main thread, like LiveData without a lifecycle. */
class CommonObserve<T> {
    private val observers = CopyOnWriteArrayList<Observer<T>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun observe(observer: Observer<T>) {
        // Registering the same observer twice keeps a single entry.
        observers.addIfAbsent(observer)
    }

    fun removeObserve(observer: Observer<T>) {
        observers.remove(observer)
    }

    fun postValue(value: T) {
        // The list is read at delivery time, so an observer added before the post runs also gets
        // the value.
        mainHandler.post { observers.forEach { it.onChanged(value) } }
    }
}
