package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AnalyticsSink
import app.ui.contracts.StreamSettingsView
import com.jalberix.wialon.domain.entities.AnalyticsEvent

/**
 * Persists the selected map layer settings and pushes the matching analytics
 * event to the configured [AnalyticsSink].
 */
class SetMapLayerTask(
    private val repository: StreamSettingsView,
    private val analyticsRepository: AnalyticsSink
) : UseCase<Unit>() {

    private var mapLayerType: Int? = null
    private var adjusted: Boolean? = null
    private var mapLayerId: Int? = null

    override suspend fun execute(): Either<Failure, Unit> {
        // The layer type is written and tracked only when configure received one; a null type
        // skips both steps.
        mapLayerType?.let { type ->
            repository.setMapLayerType(type)
            // Types outside the mapped set still reach setMapLayerType but send no analytics, and
            // the adjustment event is then skipped too.
            analyticsEvent(type)?.let { event ->
                analyticsRepository.track(event)

                if (adjusted == true) {
                    analyticsRepository.track(AnalyticsEvent("map_adjustment", "settings_type", "map-layer"))
                }
            }
        }
        mapLayerId?.let { repository.setMapLayerId(it) }
        // Streams stop only when both the type and the id are null, as after configure() with no
        // arguments.
        if (mapLayerType == null && mapLayerId == null) repository.stopStreams()
        return right(Unit)
    }

    private fun analyticsEvent(type: Int): AnalyticsEvent? = when (type) {
        1 -> AnalyticsEvent("map_layer", "type", "GOOGLE_DEFAULTS")
        4 -> AnalyticsEvent("map_layer", "type", "GOOGLE_HYBRID")
        2 -> AnalyticsEvent("map_layer", "type", "GOOGLE_SATELLITE")
        3 -> AnalyticsEvent("map_layer", "type", "GOOGLE_TERRAIN")
        13 -> AnalyticsEvent("map_layer", "type", "YANDEX")
        12 -> AnalyticsEvent("map_layer", "type", "OPEN_STREET_MAP")
        11 -> AnalyticsEvent("map_layer", "type", "JALBERIX_MAPS")
        else -> null
    }

    // The second parameter is accepted but not used.
    fun configure(mapLayerType: Int? = null, flag: Boolean? = null, adjusted: Boolean? = null, mapLayerId: Int? = null): SetMapLayerTask {
        // Each call overwrites all three fields, so omitted arguments become null instead of
        // keeping earlier values.
        this.mapLayerType = mapLayerType
        this.adjusted = adjusted
        this.mapLayerId = mapLayerId
        return this
    }
}
