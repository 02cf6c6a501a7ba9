/*
 * prepare stores the group's fields. execute then creates a group or updates one, depending on
 * whether both ids are known.
 */
package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import javax.inject.Inject

/**
 * Creates a geofence group (no [groupId]) or saves an existing one with its geofences.
 */
class SaveGeoFencesGroup @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFencesGroup>() {

    private var resourceId: Long? = null
    private var groupId: Long? = null
    private var name = ""
    private var description = ""
    private var geoFenceIds: List<Long> = emptyList()

    fun prepare(resourceId: Long?, groupId: Long?, name: String, description: String, geoFenceIds: List<Long>): SaveGeoFencesGroup {
        this.resourceId = resourceId
        this.groupId = groupId
        this.name = name
        this.description = description
        this.geoFenceIds = geoFenceIds
        return this
    }

    override suspend fun execute(): Either<Failure, GeoFencesGroup> {
        // The local copies let the null checks smart-cast the mutable fields for the update call.
        val groupId = groupId
        val resourceId = resourceId
        return Result.Success(
            if (groupId == null || resourceId == null) {
                geoFenceRepository.createGeoFencesGroup(resourceId, name, description, geoFenceIds)
            } else {
                geoFenceRepository.updateGeoFencesGroup(resourceId, groupId, name, description, geoFenceIds)
            }
        )
    }
}
