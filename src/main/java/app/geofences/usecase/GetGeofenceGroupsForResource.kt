package app.geofences.usecase

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import javax.inject.Inject

/**
 * The geofence groups of one resource; a null resource (a geofence not created yet) gives the
 * groups of the resource new geofences are created in.
 */
class GetGeofenceGroupsForResource @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFencesGroup>>() {

    private var resourceId: Long? = null

    fun prepare(resourceId: Long?): GetGeofenceGroupsForResource {
        this.resourceId = resourceId
        return this
    }

    override suspend fun execute(): Either<Failure, List<GeoFencesGroup>> =
        Result.Success(geoFenceRepository.getGroupsForResource(resourceId))
}
