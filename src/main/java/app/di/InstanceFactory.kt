package app.di

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition

/**
 * Holds how one definition's instances are made, resolved and released.
 */
abstract class InstanceFactory<T>(
    val koin: Koin,
    val beanDefinition: BeanDefinition<T>
) {
    /**
     * Builds a new instance from the definition, with the context's scope and parameters.
     */
    open fun create(context: ResolutionContext): T =
        beanDefinition.definition(context.scope, context.properties)

    abstract fun resolve(context: ResolutionContext): T

    abstract fun isCreated(): Boolean

    abstract fun release()
}
