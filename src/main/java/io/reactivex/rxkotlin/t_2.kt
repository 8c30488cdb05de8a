/*
 * Wraps a Kotlin function as an RxJava Consumer, discarding each call's result.
 */
package io.reactivex.rxkotlin

import io.reactivex.functions.Consumer

private class t_2(private val function: (Any?) -> Any?): Consumer<Any?> {
    override fun accept(t: Any?) {
        function.invoke(t)
    }

}
