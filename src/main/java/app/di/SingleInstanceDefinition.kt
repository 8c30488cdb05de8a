/*
 * Keeps one cached instance per definition: resolve builds it lazily under a lock on the holder,
 * later calls return the cached value, and release passes it to onClose then clears it, so the
 * next resolve creates a fresh one.
 */
package app.di

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition

/**
 * Single Instance holder
 */
class SingleInstanceDefinition<T>(
    koin: Koin,
    beanDefinition: BeanDefinition<T>
) : InstanceFactory<T>(koin, beanDefinition) {

    private var instance: T? = null

    override fun create(context: ResolutionContext): T =
        if (instance == null) super.create(context) else instance ?: error("Single instance created couldn't return value")

    /**
     * Get instance from definition
     * @param context - resolution context
     */
    override fun resolve(context: ResolutionContext): T {
        // Locking stops concurrent first calls from each creating and storing an instance.
        synchronized(this) {
            if (!this.isCreated()) {
                this.instance = this.create(context)
            }
        }
        return this.instance ?: error("Single instance created couldn't return value")
    }

    override fun isCreated(): Boolean = instance != null

    override fun release() {
        beanDefinition.callbacks.onClose?.invoke(instance)
        instance = null
    }
}
