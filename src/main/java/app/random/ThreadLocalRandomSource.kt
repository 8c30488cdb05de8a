/*
 * Adapts ThreadLocalRandom to Kotlin's Random API: every call fetches the calling thread's
 * generator, so one shared instance works across threads without locking. The suppressions allow
 * extending the internal AbstractPlatformRandom and overriding its impl, which likewise returns
 * the current thread's generator.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

/**
 * Kotlin random source backed by the current thread's [ThreadLocalRandom].
 */
class ThreadLocalRandomSource : AbstractPlatformRandom() {
  override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)
  override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
  override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)
  override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
  override val impl: Random
    get() = ThreadLocalRandom.current()
}
