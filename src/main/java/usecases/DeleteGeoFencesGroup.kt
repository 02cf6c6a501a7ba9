package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import javax.inject.Inject

/**
 * Deletes a geofence group on the server; its geofences stay. The geofence ids are kept so the
 * caller can tell which geofences lost the group.
 */
class DeleteGeoFencesGroup @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<Long>>() {

    private var resourceId = 0L
    private var groupId = 0L
    private var geoFenceIds: List<Long> = emptyList()

    operator fun invoke(resourceId: Long, groupId: Long, geoFenceIds: List<Long>): DeleteGeoFencesGroup {
        this.resourceId = resourceId
        this.groupId = groupId
        this.geoFenceIds = geoFenceIds
        return this
    }

    override suspend fun execute(): Either<Failure, List<Long>> {
        geoFenceRepository.deleteGeoFencesGroup(resourceId, groupId)
        return Result.Success(geoFenceIds)
    }
}
