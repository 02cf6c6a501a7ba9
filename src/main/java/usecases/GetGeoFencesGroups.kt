package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import javax.inject.Inject

/**
 * The geofence groups of every resource the user sees, each with its geofences.
 */
class GetGeoFencesGroups @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFencesGroup>>() {

    override suspend fun execute(): Either<Failure, List<GeoFencesGroup>> =
        Result.Success(geoFenceRepository.getGeoFencesGroups())
}
