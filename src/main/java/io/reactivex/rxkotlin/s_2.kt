/*
 * Wraps a Kotlin function as an RxJava Action, discarding its return value.
 */
package io.reactivex.rxkotlin

import io.reactivex.functions.Action

private class s_2(private val function: () -> Any?): Action {
    override fun run() {
        function.invoke()
    }
}
