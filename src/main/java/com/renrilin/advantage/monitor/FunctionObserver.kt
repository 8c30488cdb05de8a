/*
 * Adapts a (Any?) -> Unit lambda into a LiveData Observer. equals and hashCode go by the wrapped
 * lambda, so two adapters of one lambda compare equal.
 */
package com.renrilin.advantage.monitor

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function.invoke(value);
    }

    override fun equals(o: Any?) = o is Observer<*>
            && (o as? FunctionAdapter)?.functionDelegate == functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
