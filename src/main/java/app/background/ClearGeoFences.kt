/*
 * Empties the geofence repository through its clear call and reports the result as a success.
 */
package app.background

import app.core.Result
import app.core.UseCase
import app.ui.contracts.GeoFenceRepository

class ClearGeoFences(
    private val geoFenceRepository: GeoFenceRepository,
) : UseCase<Unit>() {

    override suspend fun execute() =
        Result.Success(geoFenceRepository.clear())
}
