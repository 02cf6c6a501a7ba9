/*
 * Registers three initializers into a Dagger set and hands that whole set to a single
 * CompositeInitializer.
 */
package modules

import app.init.AnalyticsInitializer
import app.init.AppSettingsInitializer
import app.init.CompositeInitializer
import app.init.FeatureFlagsInitializer
import app.init.Initializer
import app.ui.contracts.AnalyticsSink
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet

/**
 * The start-up initializers that App runs once through [CompositeInitializer].
 */
@Module
class InitializersModule {

    @Provides
    @IntoSet
    fun appSettingsInitializer(): Initializer = AppSettingsInitializer()

    @Provides
    @IntoSet
    fun featureFlagsInitializer(): Initializer = FeatureFlagsInitializer()

    @Provides
    @IntoSet
    fun analyticsInitializer(analyticsSink: AnalyticsSink): Initializer = AnalyticsInitializer(analyticsSink)

    @Provides
    fun compositeInitializer(initializers: Set<@JvmSuppressWildcards Initializer>): CompositeInitializer =
        CompositeInitializer(initializers)
}
