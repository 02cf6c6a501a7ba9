/*
 * Triggers a refresh of the geofence repository and reports what refresh returns as a success.
 */
package app.background

import app.core.Result
import app.core.UseCase
import app.ui.contracts.GeoFenceRepository

class RefreshGeoFences(
    private val geoFenceRepository: GeoFenceRepository,
): UseCase<Unit>() {

    override suspend fun execute() =
        Result.Success(geoFenceRepository.refresh())
}
