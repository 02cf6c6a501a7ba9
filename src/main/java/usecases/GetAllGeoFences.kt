/*
 * Wraps the repository's geofence list in Result.Success, with no filtering and no parameters.
 */
package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import javax.inject.Inject

/**
 * Every geofence of the resources the user sees, grouped or not.
 */
class GetAllGeoFences @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFenceDomainEntity>>() {

    /**
     * Takes no input, so the same instance can run again without any preparation.
     */
    override suspend fun execute(): Either<Failure, List<GeoFenceDomainEntity>> =
        Result.Success(geoFenceRepository.getGeoFences())
}
