package app.di

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition

/**
 * Factory Instance holder
 */
class FactoryDefinition<T>(
    koin: Koin,
    beanDefinition: BeanDefinition<T>
) : InstanceFactory<T>(koin, beanDefinition) {

    /**
     * Get instance from definition
     * @param context - resolution context
     */
    override fun resolve(context: ResolutionContext): T = create(context)

    /**
     * Never caches, so every resolve creates a new instance.
     */
    override fun isCreated(): Boolean = false

    override fun release() {
        // Nothing is held, so null is passed.
        beanDefinition.callbacks.onClose?.invoke(null)
    }
}
