package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import javax.inject.Inject

/**
 * The geofence groups of every resource the user sees, each with its geofences; before them each
 * geofence in no group, as an entry of its own that holds it and no group's member ids.
 */
class GetGeoFencesGroups @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFencesGroup>>() {

    override suspend fun execute(): Either<Failure, List<GeoFencesGroup>> {
        val groups = geoFenceRepository.getGeoFencesGroups()
        val grouped = groups.flatMap { group -> group.geoFencesIds.orEmpty().map { group.resourceId to it } }.toSet()
        val ungrouped = geoFenceRepository.getGeoFences().filter { (it.resourceId to it.id) !in grouped }
            .map { GeoFencesGroup(it.id, it.resourceId, it.name, it.description, emptyList(), it.isVisible, listOf(it)) }
        return Result.Success(ungrouped + groups)
    }
}
