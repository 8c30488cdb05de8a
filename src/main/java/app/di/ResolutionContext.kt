package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.Koin
import org.koin.core.scope.Scope

/**
 * Resolution context
 * @param koin - Koin instance
 * @param scope - bean definition context
 * @param parametersCreator - creates the injection parameters
 */
class ResolutionContext(
    val koin: Koin,
    val scope: Scope,
    private val parametersCreator: (() -> ParametersHolder)? = null
) {
    /**
     * Parameters are built once, at construction; without a creator an empty holder is used.
     */
    val properties: ParametersHolder = parametersCreator?.invoke() ?: emptyParametersHolder()
}
