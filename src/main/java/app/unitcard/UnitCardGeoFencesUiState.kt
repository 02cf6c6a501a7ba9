/*
 * Holds GeoFence lists keyed by unit id, an empty map by default.
 */
package app.unitcard

import com.jalberix.wialon.domain.entities.GeoFence

data class UnitCardGeoFencesUiState(
    val geoFencesByUnitId: Map<Long, List<GeoFence>> = emptyMap()
)
