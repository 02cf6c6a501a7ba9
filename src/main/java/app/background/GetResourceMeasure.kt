package app.background

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.GeoFenceRepository
import javax.inject.Inject

/**
 * The measure system (0 metric, 1 US, 2 imperial, 3 metric with gallons) a resource's geofences
 * are drawn and sized in.
 */
class GetResourceMeasure @Inject constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Int>() {

    private var resourceId = 0L

    fun prepare(resourceId: Long): GetResourceMeasure {
        this.resourceId = resourceId
        return this
    }

    override suspend fun execute(): Either<Failure, Int> =
        Result.Success(geoFenceRepository.getResourceMeasure(resourceId))
}
