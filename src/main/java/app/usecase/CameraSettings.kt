/*
 * prepare stores the resource, geofence and text in fields and returns the instance for chaining.
 * execute then sends those fields to updateGeoFenceDescription and wraps its return in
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
 * Saves a new description of one geofence on the server.
 */
class CameraSettings @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    private var resourceId = 0L
    private var geoFenceId = 0L
    private var description = ""

    fun prepare(resourceId: Long, geoFenceId: Long, description: String): CameraSettings {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.description = description
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(geoFenceRepository.updateGeoFenceDescription(resourceId, geoFenceId, description))
}
