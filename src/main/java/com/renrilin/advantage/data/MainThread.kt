/*
 * Wraps a listener interface in a dynamic proxy, so code on the data thread can call a screen's
 * listener and have the call run on the main looper.
 */
package com.renrilin.advantage.data

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Proxy

/**
 * A list listener as the stores call it: a new system state is merged on the data thread, while the
 * lists the listeners tell (RecyclerView adapters) may only change on the main thread. A call from
 * any other thread is posted there, in order; a call on the main thread runs at once.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> onMainThread(type: Class<T>, listener: T?): T? = listener?.let {
    val main = Handler(Looper.getMainLooper())
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        val call = { method.invoke(it, *args.orEmpty()) }
        when {
            // equals is answered by comparing the proxy itself by identity, not forwarded to the
            // wrapped listener.
            method.declaringClass == Any::class.java && method.name == "equals" -> proxy === args?.get(0)
            // hashCode and toString run at once on the calling thread and return the listener's
            // own result.
            method.declaringClass == Any::class.java -> call()
            // The listener's result is dropped and the proxy returns null; posted calls run later,
            // in the order they were posted.
            Looper.myLooper() == Looper.getMainLooper() -> call().let { null }
            else -> main.post { call() }.let { null }
        }
    } as T
}
