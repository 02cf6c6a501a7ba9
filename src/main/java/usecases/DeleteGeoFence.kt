/*
 * Stores the resource and geofence ids given to invoke, then runs execute, which passes them to
 * deleteGeoFence.
 */
package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import javax.inject.Inject

/**
 * Deletes one geofence on the server.
 */
class DeleteGeoFence @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    /**
     * Both are zero until invoke sets them; execute reads these fields, not arguments.
     */
    private var resourceId = 0L
    private var geoFenceId = 0L

    operator fun invoke(resourceId: Long, geoFenceId: Long, onResult: (Either<Failure, Unit>) -> Unit) {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        execute(onResult)
    }

    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(geoFenceRepository.deleteGeoFence(resourceId, geoFenceId))
}
