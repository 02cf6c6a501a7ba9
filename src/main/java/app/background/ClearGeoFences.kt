package app.background

import app.domain.Result
import app.domain.UseCase
import app.ui.contracts.GeoFenceRepository

class ClearGeoFences(
    private val geoFenceRepository: GeoFenceRepository,
) : UseCase<Unit>() {

    /**
     * Always reports Success with whatever clear() returns.
     */
    override suspend fun execute() =
        Result.Success(geoFenceRepository.clear())
}
