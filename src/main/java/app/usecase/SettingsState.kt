/*
 * prepare stores the resource, group and text in fields and returns the instance for chaining.
 * execute then sends those fields to updateGroupDescription and wraps its return in
 * Result.Success. prepare must run first, because execute reads only the fields.
 */
package app.usecase

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import javax.inject.Inject

/**
 * Saves a new description of one geofence group on the server.
 */
class SettingsState @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    private var resourceId = 0L
    private var groupId = 0L
    private var description = ""

    fun prepare(resourceId: Long, groupId: Long, description: String): SettingsState {
        this.resourceId = resourceId
        this.groupId = groupId
        this.description = description
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(geoFenceRepository.updateGroupDescription(resourceId, groupId, description))
}
