/*
 * Kotlin extensions that turn a java.util.Optional into a sequence, a collection, a nullable or a
 * fallback value. Each checks isPresent and calls get() only then, so an empty Optional yields an
 * empty result, the given default or null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.optional

import java.util.Optional

@SinceKotlin("1.8") @WasExperimental(ExperimentalStdlibApi::class) 
public inline fun <T : Any> Optional<out T>.asSequence(): Sequence<T> {
    return if (isPresent) sequenceOf(get()) else emptySequence()
}

@SinceKotlin("1.8") @WasExperimental(ExperimentalStdlibApi::class) 
public fun <T> Optional<out T>.orDefault(default: T): T {
    return if (isPresent) get() else default
}

/**
 * defaultValue is evaluated only when the Optional is empty; because the function is inline, the
 * lambda may use non-local returns.
 */
@SinceKotlin("1.8") @WasExperimental(ExperimentalStdlibApi::class) 
public inline fun <T> Optional<out T>.getOrElse(defaultValue: () -> T): T {
    return if (isPresent) get() else defaultValue()
}

@SinceKotlin("1.8") @WasExperimental(ExperimentalStdlibApi::class) 
public fun <T : Any> Optional<T>.orNull(): T? {
    return orElse(null)
}

/**
 * Returns the same destination so calls can be chained; nothing is added when the Optional is
 * empty.
 */
@SinceKotlin("1.8") @WasExperimental(ExperimentalStdlibApi::class) 
public fun <T : Any, C : MutableCollection<in T>> Optional<T>.collectTo(destination: C): C {
    if (isPresent) {
        destination.add(get())
    }
    return destination
}

@SinceKotlin("1.8") @WasExperimental(ExperimentalStdlibApi::class) 
public fun <T : Any> Optional<out T>.toList(): List<T> {
    return if (isPresent) listOf(get()) else emptyList()
}

@SinceKotlin("1.8") @WasExperimental(ExperimentalStdlibApi::class) 
public fun <T : Any> Optional<out T>.toSet(): Set<T> {
    return if (isPresent) setOf(get()) else emptySet()
}
