/*
 * Loads a geofence's details and, when `withGroups` is set, also fills in the groups that list its
 * id among their members.
 */
package app.geofences.usecase

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import javax.inject.Inject

/**
 * Loads one geofence's details (shape, colour, zoom range, area and perimeter) from the server.
 */
class LoadGeoFenceDetails @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFenceDetails>() {

    private var resourceId = 0L
    private var geoFenceId = 0L
    private var withGroups = false

    fun prepare(resourceId: Long, geoFenceId: Long, withGroups: Boolean): LoadGeoFenceDetails {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.withGroups = withGroups
        return this
    }

    /**
     * Shortcut that always skips the group lookup.
     */
    operator fun invoke(resourceId: Long, geoFenceId: Long, onResult: (Either<Failure, GeoFenceDetails>) -> Unit) {
        prepare(resourceId, geoFenceId, false).execute(onResult)
    }

    /**
     * When groups are asked for, it makes two repository calls: one for the details and one for
     * every group of the resource.
     */
    override suspend fun execute(): Either<Failure, GeoFenceDetails> {
        val details = geoFenceRepository.loadGeoFenceDetails(resourceId, geoFenceId)
        // The groups the geofence belongs to come with it only when asked for.
        if (withGroups) {
            // A group whose id list is null counts as not containing the geofence, because `==
            // true` rejects null.
            details.groupsForThisGeofence = geoFenceRepository.getGroupsForResource(resourceId)
                .filter { group -> group.geoFencesIds?.contains(geoFenceId) == true }
        }
        return Result.Success(details)
    }
}
