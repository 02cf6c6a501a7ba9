package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import javax.inject.Inject

/**
 * For each resource id, whether the user may create, edit and delete its geofences.
 */
class CanCrudGeoFences @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Map<Long, Boolean>>() {

    override suspend fun execute(): Either<Failure, Map<Long, Boolean>> =
        Result.Success(geoFenceRepository.getResourcesWithAccess())
}
